/*
 * Moshi model with two required Int fields, current and longest.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Streak(
    val current: Int,
    val longest: Int,
)
