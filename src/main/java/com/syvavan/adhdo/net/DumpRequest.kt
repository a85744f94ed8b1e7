/*
 * Body sent by dump(); Moshi omits null fields from the JSON by default.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DumpRequest(
    val raw: String,
    val intent: String? = null,
    val weight: Int? = null,
    val energy: String? = null,
)
