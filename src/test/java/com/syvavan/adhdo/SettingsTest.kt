/*
 * Drives the settings screen to check that the quest-polling switch schedules, reschedules and
 * cancels the unique periodic QuestPollWorker work and persists its settings. Turning it on must
 * also request the notification permission. A second test checks that sign out asks for
 * confirmation before leading to setup. The test WorkManager from DaemonRule lets the work's state
 * and interval be read synchronously.
 */
package com.syvavan.adhdo

import android.Manifest
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.syvavan.adhdo.quest.QuestPollWorker
import com.syvavan.adhdo.quest.QuestSettings
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    @get:Rule(order = 0) val server = DaemonRule()
    @get:Rule(order = 1) val compose = mainActivityRule(server)

    private fun pollWork() =
        WorkManager.getInstance(server.app).getWorkInfosForUniqueWork(QuestPollWorker.WORK_NAME).get().single()

    @Test
    fun pollingSwitchSchedulesReschedulesAndCancels() {
        compose.onNodeWithText("⚙").performClick()
        compose.waitForText("Status: off")
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("Status: on — next poll within 4h")
        assertFalse(pollWork().state.isFinished)
        assertEquals(TimeUnit.HOURS.toMillis(4), pollWork().periodicityInfo!!.repeatIntervalMillis)
        // Switching on must ask for POST_NOTIFICATIONS and nothing else.
        assertEquals(
            listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList(),
        )
        compose.onNodeWithText("8h").performClick()
        compose.waitForText("Status: on — next poll within 8h")
        // Choosing 8h replaces the periodic work with an 8-hour interval and also stores the hours
        // in QuestSettings.
        assertEquals(TimeUnit.HOURS.toMillis(8), pollWork().periodicityInfo!!.repeatIntervalMillis)
        assertEquals(8, QuestSettings(server.app).intervalHours)
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("Status: off")
        // Switching off leaves one WorkInfo in the CANCELLED state and stores the disabled flag.
        assertEquals(WorkInfo.State.CANCELLED, pollWork().state)
        assertFalse(QuestSettings(server.app).enabled)
    }

    @Test
    fun signOutAfterConfirmationLeadsToSetup() {
        compose.onNodeWithText("⚙").performClick()
        compose.onNodeWithText("Sign out").performClick()
        compose.waitForText("Sign out?")
        // The confirmation dialog adds a second "Sign out" node; onLast takes the dialog's button.
        compose.onAllNodesWithText("Sign out").onLast().performClick()
        compose.waitForText("Sign in")
        assertFalse(server.app.tokenStore.signedIn())
    }
}
