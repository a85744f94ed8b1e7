package com.syvavan.adhdo

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.work.testing.WorkManagerTestInitHelper
import com.syvavan.adhdo.net.DumpRequest
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.StubDaemon

/**
 * Starts the stand-in daemon on a free port before the activity starts and, unless [signedIn] is
 * false, stores its URL and token the way Setup does.
 */
class DaemonRule(private val signedIn: Boolean = true) : ExternalResource() {
    lateinit var daemon: StubDaemon
    val app: AdhdoApp get() = ApplicationProvider.getApplicationContext()

    /**
     * Runs the screens' coroutines on the test's main thread, as the device's main dispatcher
     * would; left to Compose's default, a coroutine resumed by an HTTP reply goes on on OkHttp's
     * thread. Each idle check runs what the replies queued.
     */
    val dispatcher = StandardTestDispatcher()
    private val drain = object : IdlingResource {
        override fun getName() = "screen coroutines"
        override fun isIdleNow() = true.also { dispatcher.scheduler.runCurrent() }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    }

    override fun before() {
        IdlingRegistry.getInstance().register(drain)
        daemon = StubDaemon(TOKEN).start()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        if (signedIn) app.tokenStore.save(daemon.url, TOKEN)
    }

    override fun after() {
        // Closing the activity leaves work queued on Compose's main dispatcher; Robolectric's
        // looper reset would drop it and leave that dispatcher stalled for every later test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        daemon.stop()
        IdlingRegistry.getInstance().unregister(drain)
    }

    fun dump(raw: String, intent: String = "task", weight: Int? = 2) =
        runBlocking { app.api.dump(DumpRequest(raw, intent, weight, "medium")) }

    companion object {
        const val TOKEN = "test-token"
    }
}

@OptIn(ExperimentalTestApi::class)
fun mainActivityRule(server: DaemonRule) = createAndroidComposeRule<MainActivity>(server.dispatcher)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
