/*
 * Moshi-generated JSON model that pairs a list of Task records with a separately supplied count.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskList(
    val tasks: List<Task>,
    val count: Int,
)
