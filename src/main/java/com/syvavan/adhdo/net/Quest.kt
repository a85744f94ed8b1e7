package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A quest row. tasks is a nested list of task summaries.
 */
@JsonClass(generateAdapter = true)
data class Quest(
    @Json(name = "quest_id") val questId: String? = null,
    val status: String? = null,
    @Json(name = "offered_at") val offeredAt: String? = null,
    @Json(name = "decided_at") val decidedAt: String? = null,
    @Json(name = "completed_at") val completedAt: String? = null,
    @Json(name = "bonus_paid") val bonusPaid: Int? = null,
    val tasks: List<QuestTaskSummary> = emptyList(),
    val reason: String? = null,
)
