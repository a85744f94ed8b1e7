/*
 * Holds the daemon's reply to completing a task; a missing quest_bonus field decodes to 0 through
 * the constructor default.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompleteResponse(
    @Json(name = "shell_earned") val shellEarned: Int,
    @Json(name = "ledger_id") val ledgerId: String,
    val breakdown: PayoutBreakdown,
    val streak: Streak,
    @Json(name = "quest_bonus") val questBonus: Int = 0,
)
