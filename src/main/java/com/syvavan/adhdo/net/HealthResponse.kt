/*
 * Decodes a status reply through a Moshi-generated adapter, and all four fields are required.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthResponse(
    val status: String,
    val version: String,
    val db: Boolean,
    val clawdforge: Boolean,
)
