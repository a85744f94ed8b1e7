package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Tasks ─────────────────────────────────────────────────────────────────────
@JsonClass(generateAdapter = true)
data class ActiveTask(
    @Json(name = "task_id") val taskId: String,
    val title: String,
    val status: String,
)
