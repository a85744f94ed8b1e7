/*
 * Holds a Moshi-decoded reply whose task and idea default to null when missing.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DumpResponse(
    val kind: String,
    val task: TaskSummary? = null,
    val idea: IdeaSummary? = null,
)
