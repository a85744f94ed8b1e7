/*
 * Pairs decoded ideas with a separately sent count, and both are required.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IdeaList(
    val ideas: List<Idea>,
    val count: Int,
)
