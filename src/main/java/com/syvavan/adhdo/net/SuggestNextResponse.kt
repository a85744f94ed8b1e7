package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

// task and resolved may both be absent; both nullable.
@JsonClass(generateAdapter = true)
data class SuggestNextResponse(
    val task: Task? = null,
    val resolved: SuggestResolved? = null,
)
