package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// All fields optional; an empty response yields empty list/null values.
@JsonClass(generateAdapter = true)
data class Snapshot(
    @Json(name = "active_tasks") val activeTasks: List<ActiveTask> = emptyList(),
    @Json(name = "last_idea") val lastIdea: SnapshotIdea? = null,
    @Json(name = "last_completion") val lastCompletion: SnapshotCompletion? = null,
)
