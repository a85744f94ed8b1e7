/*
 * Describes one shell ledger row; ledgerId, delta, kind and createdAt are required, while taskId
 * and note default to null.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShellHistoryEntry(
    @Json(name = "ledger_id") val ledgerId: String,
    val delta: Int,
    val kind: String,
    @Json(name = "task_id") val taskId: String? = null,
    val note: String? = null,
    @Json(name = "created_at") val createdAt: String,
)
