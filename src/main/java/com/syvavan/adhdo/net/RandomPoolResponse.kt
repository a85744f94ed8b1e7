/*
 * Carries a task list and optional resolved data; both default when absent.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RandomPoolResponse(
    val tasks: List<Task> = emptyList(),
    val resolved: SuggestResolved? = null,
)
