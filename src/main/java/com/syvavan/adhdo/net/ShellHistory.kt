/*
 * Wraps ledger history entries with a count; neither key has a default.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShellHistory(
    val history: List<ShellHistoryEntry>,
    val count: Int,
)
