package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Shell ledger balance. */
@JsonClass(generateAdapter = true)
data class ShellBalance(
    val balance: Long,
    @Json(name = "lifetime_earned") val lifetimeEarned: Long,
    @Json(name = "lifetime_claimed") val lifetimeClaimed: Long,
)
