/*
 * Moshi model of Snapshot's last_idea; its three fields have no defaults.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SnapshotIdea(
    @Json(name = "idea_id") val ideaId: String,
    val title: String,
    val at: String,
)
