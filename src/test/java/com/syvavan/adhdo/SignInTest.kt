/*
 * Starts signed out, because DaemonRule gets signedIn false, so the activity opens on setup. The
 * tests sign in with the right token, a wrong one, blank fields and a stopped daemon, then check
 * the screen and tokenStore. The last test calls the API directly to check the bearer token and a
 * 401 reply.
 */
package com.syvavan.adhdo

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignInTest {
    @get:Rule(order = 0) val server = DaemonRule(signedIn = false)
    @get:Rule(order = 1) val compose = mainActivityRule(server)

    private fun signIn(token: String) {
        compose.onNodeWithText("daemon URL").performTextInput(server.daemon.url)
        compose.onNodeWithText("access token").performTextInput(token)
        compose.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun signInLandsOnDump() {
        signIn(DaemonRule.TOKEN)
        // "open tasks" appears on the dump screen, proving setup handed over after the sign-in.
        compose.waitForText("open tasks")
        assertTrue(server.app.tokenStore.signedIn())
    }

    @Test
    fun refusedTokenStaysOnSetupSignedOut() {
        signIn("wrong")
        // The daemon answers 401 to any token but the rule's, and the screen shows that status.
        compose.waitForText("HTTP 401", substring = true)
        compose.onNodeWithText("Sign in").assertExists()
        // A refused token leaves nothing stored.
        assertNull(server.app.tokenStore.accessToken())
    }

    @Test
    fun blankFieldSendsNothing() {
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("enter the daemon URL and the access token")
        // With blank fields not even the URL is saved.
        assertNull(server.app.tokenStore.baseUrl())
    }

    @Test
    fun unreachableDaemonShowsTheError() {
        server.daemon.stop()
        signIn(DaemonRule.TOKEN)
        compose.waitForText("Failed to connect", substring = true)
        assertFalse(server.app.tokenStore.signedIn())
    }

    /** The client sends the stored token; a refused one is dropped after one forced refresh. */
    @Test
    fun bearerTokenAndRefusal() {
        val app = server.app
        app.tokenStore.save(server.daemon.url, DaemonRule.TOKEN)
        // The correct token is accepted, and an empty ledger gives a balance of 0.
        assertEquals(0L, runBlocking { app.api.shellBalance() }.balance)
        app.tokenStore.save(server.daemon.url, "stale")
        val e = runCatching { runBlocking { app.api.shellBalance() } }.exceptionOrNull()
        // A wrong token surfaces to the caller as Retrofit's HttpException with code 401.
        assertEquals(401, (e as HttpException).code())
        assertFalse(app.tokenStore.signedIn())
        // After the refusal the app is signed out, and the running activity is back on setup.
        assertTrue(compose.onAllNodesWithText("Sign in").fetchSemanticsNodes().isNotEmpty())
    }
}
