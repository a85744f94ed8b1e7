package com.syvavan.adhdo.auth

import android.content.Context
import android.content.SharedPreferences

/** The daemon's base URL and the access token, kept in a small SharedPreferences file. */
class TokenStore(ctx: Context) {

    private val prefs: SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun baseUrl(): String? = prefs.getString(KEY_BASE_URL, null)

    fun accessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    fun signedIn(): Boolean = !accessToken().isNullOrBlank()

    fun save(baseUrl: String, accessToken: String) =
        prefs.edit().putString(KEY_BASE_URL, baseUrl).putString(KEY_ACCESS_TOKEN, accessToken).apply()

    /** The base URL stays, so the next sign-in starts from it. */
    fun clearToken() = prefs.edit().remove(KEY_ACCESS_TOKEN).apply()

    companion object {
        private const val PREFS = "adhdo_auth"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_ACCESS_TOKEN = "access_token"
    }
}
