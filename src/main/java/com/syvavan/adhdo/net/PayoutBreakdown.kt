/*
 * Carries payout parts decoded from snake_case JSON: an integer base, a bonus roll and three
 * multipliers.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No field has a default, so a reply missing any key fails to decode.
 */
@JsonClass(generateAdapter = true)
data class PayoutBreakdown(
    val base: Int,
    @Json(name = "bonus_roll") val bonusRoll: Double,
    @Json(name = "streak_multiplier") val streakMultiplier: Double,
    @Json(name = "decay_multiplier") val decayMultiplier: Double,
    @Json(name = "pomodoro_multiplier") val pomodoroMultiplier: Double,
)
