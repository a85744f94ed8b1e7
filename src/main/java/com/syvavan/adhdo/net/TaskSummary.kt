package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Summary view of a task.
 */
@JsonClass(generateAdapter = true)
data class TaskSummary(
    @Json(name = "task_id") val taskId: String,
    val title: String,
    val body: String? = null,
    val weight: Int,
    val energy: String,
    @Json(name = "deadline_at") val deadlineAt: String? = null,
    val tags: List<String> = emptyList(),
    val status: String,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "shell_earned") val shellEarned: Int? = null,
)
