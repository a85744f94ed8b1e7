/*
 * Moshi model of SuggestNextResponse.resolved; only mode is required, and absent other fields
 * default to null.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuggestResolved(
    val mode: String,
    val energy: String? = null,
    @Json(name = "local_hour") val localHour: Int? = null,
    val source: String? = null,
)
