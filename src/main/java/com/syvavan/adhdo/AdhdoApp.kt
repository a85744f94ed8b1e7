package com.syvavan.adhdo

import android.app.Application
import androidx.work.Configuration
import com.syvavan.adhdo.auth.AuthManager
import com.syvavan.adhdo.auth.TokenStore
import com.syvavan.adhdo.net.AdhdoApi

/**
 * Holds the token store and the daemon client. It provides WorkManager's configuration itself,
 * so the quest worker runs without a manifest-registered initializer.
 */
class AdhdoApp : Application(), Configuration.Provider {

    val tokenStore: TokenStore by lazy { TokenStore(this) }
    private val authManager: AuthManager by lazy { AuthManager(tokenStore) }
    private var client: Pair<String, AdhdoApi>? = null

    /** Built from the stored base URL, and built again when sign-in stores another one. */
    val api: AdhdoApi
        @Synchronized get() {
            val baseUrl = tokenStore.baseUrl().orEmpty()
            val built = client?.takeIf { it.first == baseUrl }
                ?: (baseUrl to AdhdoApi.create(baseUrl, tokenStore, authManager)).also { client = it }
            return built.second
        }

    /** The client, or null while the app is not signed in. */
    fun serverClient(): AdhdoApi? = if (tokenStore.signedIn()) api else null

    fun signOut() = tokenStore.clearToken()

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
