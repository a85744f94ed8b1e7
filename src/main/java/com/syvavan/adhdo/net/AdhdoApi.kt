/*
 * Declares the daemon's endpoints as suspend Retrofit methods and builds the client behind them.
 * Each request first passes an interceptor that stamps the store's current token as a bearer
 * header. A 401 then goes to the authenticator, which uses priorResponseCount to cap replays at
 * one. Moshi maps JSON bodies to the response types, and the base URL is normalised so the
 * relative paths resolve under it.
 */
package com.syvavan.adhdo.net

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.syvavan.adhdo.auth.AuthManager
import com.syvavan.adhdo.auth.TokenStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Typed Retrofit client for the adhdo daemon. Built by [AdhdoApi.create].
 *
 * An OkHttp [Authenticator] handles live auth: on a 401 from an
 * already-authenticated request it force-refreshes the access token via
 * [AuthManager.ensureFreshAccessToken] and replays the request once. If no
 * usable new token comes back it calls [AuthManager.handleServerInvalidation].
 */
interface AdhdoApi {
    @GET("api/v1/healthz") suspend fun healthz(): HealthResponse
    /**
     * Retrofit drops query parameters whose argument is null, so tasks() with no arguments sends a
     * bare request and leaves every filter to the server.
     */
    @GET("api/v1/tasks")  suspend fun tasks(
        @Query("status") status: String? = null,
        @Query("energy") energy: String? = null,
        @Query("pinned") pinned: Boolean? = null,
        @Query("limit")  limit: Int? = null,
    ): TaskList

    @GET("api/v1/tasks/random_pool")
    suspend fun randomPool(
        @Query("n")          n: Int? = null,
        @Query("energy")     energy: String? = null,
        @Query("hint")       hint: String? = null,
        @Query("local_hour") localHour: Int? = null,
    ): RandomPoolResponse

    @GET("api/v1/tasks/suggest_next")
    suspend fun suggestNext(
        @Query("energy")     energy: String? = null,
        @Query("hint")       hint: String? = null,
        @Query("local_hour") localHour: Int? = null,
    ): SuggestNextResponse

    @GET("api/v1/tasks/{id}") suspend fun task(@Path("id") id: String): Task
    @POST("api/v1/tasks/{id}/start")    suspend fun startTask(@Path("id") id: String): Task
    @POST("api/v1/tasks/{id}/complete") suspend fun completeTask(@Path("id") id: String): CompleteResponse
    @POST("api/v1/tasks/{id}/abandon")  suspend fun abandonTask(@Path("id") id: String): Task
    @POST("api/v1/tasks/{id}/pin")      suspend fun pinTask(@Path("id") id: String): Task
    @POST("api/v1/tasks/{id}/unpin")    suspend fun unpinTask(@Path("id") id: String): Task
    @GET("api/v1/quests/active")        suspend fun activeQuest(): Quest
    @POST("api/v1/quests/offer")        suspend fun offerQuest(): Quest
    @POST("api/v1/quests/{id}/accept")  suspend fun acceptQuest(@Path("id") id: String): QuestDecision
    @POST("api/v1/quests/{id}/decline") suspend fun declineQuest(@Path("id") id: String): QuestDecision
    @GET("api/v1/shell/balance")        suspend fun shellBalance(): ShellBalance
    @GET("api/v1/shell/history")        suspend fun shellHistory(@Query("limit") limit: Int? = null): ShellHistory
    @GET("api/v1/snapshot")             suspend fun snapshot(): Snapshot
    @GET("api/v1/ideas")                suspend fun ideas(
        @Query("archived") archived: Boolean? = null,
        @Query("limit")    limit: Int? = null,
    ): IdeaList
    @POST("api/v1/ideas/{id}/promote")  suspend fun promoteIdea(@Path("id") id: String): Map<String, String>
    @POST("api/v1/dump")                suspend fun dump(@Body body: DumpRequest): DumpResponse

    companion object {
        /** @param store source of the bearer token.
         *  @param auth used only by the 401 Authenticator to force-refresh. */
        fun create(
            baseUrl: String,
            store: TokenStore,
            auth: AuthManager? = null,
        ): AdhdoApi {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            // Reads the store on every request rather than once at build time, so a token saved
            // after create still reaches later calls.
            val authInterceptor = Interceptor { chain ->
                val req = chain.request()
                val token = store.accessToken()
                // With no token or a blank one, the request goes out unchanged and carries no
                // Authorization header.
                val out = if (token.isNullOrBlank()) req
                else req.newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(out)
            }
            // 401 → force-refresh → one replay. If refresh fails or yields the
            // same token → server invalidation.
            val authenticator = Authenticator { _, response ->
                if (priorResponseCount(response) >= 1) return@Authenticator null // one retry max
                val mgr = auth ?: return@Authenticator null
                // The store's current token is treated as the one that was rejected, and it is
                // also the value compared against the refresh result below.
                val sentToken = store.accessToken()
                // runBlocking holds this OkHttp thread until the suspend refresh finishes, and
                // runCatching turns any exception it throws into null, which falls to the
                // invalidation branch.
                val fresh = runCatching { runBlocking { mgr.ensureFreshAccessToken(true, sentToken) } }
                    .getOrNull()
                if (!fresh.isNullOrBlank() && fresh != sentToken) {
                    // The replay is built from the request that drew the 401, and header()
                    // replaces its old Authorization value instead of adding a second one.
                    response.request.newBuilder().header("Authorization", "Bearer $fresh").build()
                } else {
                    // Reached on a null, blank or unchanged token; returning null stops the retry
                    // and lets the 401 reach the caller.
                    mgr.handleServerInvalidation()
                    null
                }
            }
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE   // tokens never hit logcat
            }
            val client = OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .authenticator(authenticator)
                .addInterceptor(logging)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()
            // Retrofit rejects a base URL without a trailing slash, and the relative endpoint
            // paths are resolved after that slash, so one is appended when missing.
            val safeBase = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            return Retrofit.Builder()
                .baseUrl(safeBase)
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(AdhdoApi::class.java)
        }

        // number of prior responses in the chain; >0 means we already retried
        private fun priorResponseCount(response: Response): Int {
            // Counts one per earlier response in the chain; a replay's 401 points back to the
            // first 401, giving 1.
            var prior = response.priorResponse
            var count = 0
            while (prior != null) { count++; prior = prior.priorResponse }
            return count
        }
    }
}
