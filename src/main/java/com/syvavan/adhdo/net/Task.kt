package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Full task record. `energy` and `status` are kept as the raw wire strings.
 */
@JsonClass(generateAdapter = true)
data class Task(
    @Json(name = "task_id") val taskId: String,
    /** Sanitized title. */
    @Json(name = "sanitized_title") val sanitizedTitle: String,
    /** Sanitized body; null when the task has no body. */
    @Json(name = "sanitized_body") val sanitizedBody: String? = null,
    val weight: Int,
    /** Raw wire string. */
    val energy: String,
    /** Null when no deadline is set. */
    @Json(name = "deadline_at") val deadlineAt: String? = null,
    val pinned: Boolean = false,
    val tags: List<String> = emptyList(),
    /** Raw wire string. */
    val status: String,
    @Json(name = "shell_payout") val shellPayout: Int? = null,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "updated_at") val updatedAt: String,
)
