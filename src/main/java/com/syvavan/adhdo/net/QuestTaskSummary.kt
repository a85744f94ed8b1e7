package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** One entry in the `tasks` array on a quest row. NOT the same as [Task]. */
@JsonClass(generateAdapter = true)
data class QuestTaskSummary(
    @Json(name = "task_id") val taskId: String,
    val title: String,
    val weight: Int,
    val energy: String,
)
