/*
 * Holds the result of a quest decision; alreadyDecided defaults to false when the key is missing.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestDecision(
    @Json(name = "quest_id") val questId: String,
    val status: String,
    @Json(name = "already_decided") val alreadyDecided: Boolean = false,
)
