/*
 * Runs QuestPollWorker directly through TestListenableWorkerBuilder, without scheduling it, and
 * checks the notifications recorded by Robolectric's NotificationManager shadow and the quests the
 * daemon stored. No activity is started; DaemonRule alone signs in. Each access to settings builds
 * a fresh QuestSettings over the app, so the worker can see the values the test writes only if
 * QuestSettings persists them.
 */
package com.syvavan.adhdo

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.work.testing.TestListenableWorkerBuilder
import com.syvavan.adhdo.quest.QuestPollWorker
import com.syvavan.adhdo.quest.QuestSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuestTest {
    @get:Rule val server = DaemonRule()
    private val notifications get() = shadowOf(server.app.getSystemService(NotificationManager::class.java)).allNotifications
    private val settings get() = QuestSettings(server.app)

    /**
     * doWork runs to completion under runBlocking, so its effects are visible as soon as poll()
     * returns.
     */
    private fun poll() = runBlocking { TestListenableWorkerBuilder<QuestPollWorker>(server.app).build().doWork() }

    @Test
    fun offeredQuestIsPostedWithAcceptAndDeny() {
        // Two weight-1 tasks meet the daemon's offer rule of two open tasks with weight at most 2.
        server.dump("stretch", weight = 1)
        server.dump("email mum", weight = 1)
        settings.enabled = true
        poll()
        val posted = notifications.single()
        // Accept is action 0 and Deny action 1; the last test relies on that order.
        assertEquals(listOf("Accept Quest", "Deny Quest"), posted.actions.map { it.title.toString() })
        // The notification text joins the quest's task titles with " + ".
        assertEquals("stretch + email mum", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("offered", server.daemon.quests.values.single()["status"])
    }

    @Test
    fun nothingIsPostedWithoutAQuestWhenOffOrWhenSignedOut() {
        server.dump("stretch", weight = 1)
        settings.enabled = true
        poll() // one quick task is too few for a quest
        server.dump("email mum", weight = 1)
        // Polling while disabled must neither post nor ask the daemon for a quest, even though two
        // quick tasks now exist.
        settings.enabled = false
        poll()
        settings.enabled = true
        // Signed out with polling on, the worker must also stay silent.
        server.app.signOut()
        poll()
        assertTrue(notifications.isEmpty())
        assertTrue(server.daemon.quests.isEmpty())
    }

    @Test
    fun acceptAndDenyDecideTheQuestAndDismissIt() {
        settings.enabled = true
        // The index doubles as the action index: 0 (Accept) should yield "accepted", 1 (Deny)
        // "declined".
        listOf("accepted", "declined").forEachIndexed { button, decided ->
            server.dump("first $button", weight = 1)
            server.dump("second $button", weight = 1)
            poll()
            val quest = server.daemon.quests.values.last()
            // Firing the action's PendingIntent is handled asynchronously, so the loop below idles
            // the main looper until the quest is decided and the notification is gone, up to ten
            // seconds.
            notifications.single().actions[button].actionIntent.send()
            val deadline = System.currentTimeMillis() + 10_000
            while ((quest["status"] != decided || notifications.isNotEmpty()) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(decided, quest["status"])
            assertTrue(notifications.isEmpty())
        }
    }
}
