/*
 * Moshi model of Snapshot's last_completion; no field has a default, so all four must arrive.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SnapshotCompletion(
    @Json(name = "task_id") val taskId: String,
    val title: String,
    @Json(name = "shell_payout") val shellPayout: Int,
    val at: String,
)
