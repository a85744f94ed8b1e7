package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Embedded in DumpResponse — lighter than full Idea. */
@JsonClass(generateAdapter = true)
data class IdeaSummary(
    @Json(name = "idea_id") val ideaId: String,
    val title: String,
    val body: String? = null,
    val theme: String? = null,
    val tags: List<String> = emptyList(),
    @Json(name = "created_at") val createdAt: String,
)
