/*
 * Stand-in for the sign-in service's token refresh, which is not rebuilt here: the daemon's API
 * names no refresh endpoint, so the token the store holds is the only one there is.
 */
package com.syvavan.adhdo.auth

class AuthManager(private val store: TokenStore) {

    /**
     * Hands back the stored token. A forced refresh therefore yields the token that was just
     * refused, which AdhdoApi treats as server invalidation.
     */
    suspend fun ensureFreshAccessToken(force: Boolean, sentToken: String?): String? = store.accessToken()

    /** The daemon refused the token: forget it, so the app counts as signed out. */
    fun handleServerInvalidation() = store.clearToken()
}
