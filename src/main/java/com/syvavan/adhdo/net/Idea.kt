/*
 * Maps a full idea from snake_case JSON keys via @Json, keeping timestamps as raw strings.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only ideaId, sanitizedTitle and createdAt lack defaults, so JSON missing any of them fails to
 * decode, while a missing tags field becomes an empty list.
 */
@JsonClass(generateAdapter = true)
data class Idea(
    @Json(name = "idea_id") val ideaId: String,
    @Json(name = "sanitized_title") val sanitizedTitle: String,
    @Json(name = "sanitized_body") val sanitizedBody: String? = null,
    val theme: String? = null,
    val tags: List<String> = emptyList(),
    @Json(name = "revive_at") val reviveAt: String? = null,
    @Json(name = "archived_at") val archivedAt: String? = null,
    @Json(name = "promoted_to_task") val promotedToTask: String? = null,
    @Json(name = "created_at") val createdAt: String,
)
