/*
 * Opens tasks from the list and checks each detail-screen action against the daemon's stored rows,
 * then covers a task removed from the daemon and the promotion of an idea. Payouts are random, so
 * expected texts are built from the payout the daemon stored.
 */
package com.syvavan.adhdo

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TaskTest {
    @get:Rule(order = 0) val server = DaemonRule()
    @get:Rule(order = 1) val compose = mainActivityRule(server)

    /**
     * Opens the task list, waits for the title to load and taps its row.
     */
    private fun openFromList(title: String) {
        compose.onNodeWithText("tasks").performClick()
        compose.waitForText(title)
        compose.onNodeWithText(title).performClick()
    }

    @Test
    fun completesATaskOpenedFromTheList() {
        server.dump("wash the car", weight = 3)
        compose.onNodeWithText("tasks").performClick()
        // The list row for weight 3 and default energy, shown before the task is opened.
        compose.waitForText("3❘ medium · open")
        compose.onNodeWithText("wash the car").performClick()
        compose.waitForText("status open")
        compose.onNodeWithText("Complete").performClick()
        compose.waitForText("status done")
        // The payout is read back from the daemon because it includes a random roll.
        val paid = server.daemon.tasks.values.single()["shell_payout"]
        // The first completion of the day gives a streak of 1 in the completion message.
        compose.onNodeWithText("+$paid shell (streak 1)").assertExists()
        compose.onNodeWithText("paid +$paid shell").assertExists()
    }

    @Test
    fun startPinUnpinAndAbandonReachTheDaemon() {
        // getValue returns the daemon's live row, so the later assertions see its updates.
        val task = server.daemon.tasks.getValue(server.dump("sort the mail").task!!.taskId)
        openFromList("sort the mail")
        compose.waitForText("status open")
        compose.onNodeWithText("Start").performClick()
        compose.waitForText("status active")
        compose.onNodeWithText("Pin").performClick()
        compose.waitForText("status active · 📌")
        assertEquals(true, task["pinned"])
        compose.onNodeWithText("Unpin").performClick()
        // The label going back to "Pin" shows that the unpin reached the daemon and the task was
        // reloaded.
        compose.waitForText("Pin")
        compose.onNodeWithText("Abandon").performClick()
        compose.waitForText("status abandoned")
        // Pinned is false because of the earlier Unpin; Abandon only moves the status.
        assertEquals(listOf("abandoned", false), listOf(task["status"], task["pinned"]))
    }

    @Test
    fun unknownTaskShowsTheError() {
        server.dump("ghost")
        compose.onNodeWithText("tasks").performClick()
        compose.waitForText("ghost")
        // The row is still on screen after the daemon forgets the task, so tapping it makes the
        // detail load fail with 404.
        server.daemon.tasks.clear()
        compose.onNodeWithText("ghost").performClick()
        compose.waitForText("HTTP 404", substring = true)
    }

    @Test
    fun promotedIdeaBecomesATask() {
        // A null weight leaves the idea without one.
        server.dump("learn the cello", intent = "idea", weight = null)
        compose.onNodeWithText("tasks").performClick()
        compose.onNodeWithText("ideas").performClick()
        compose.waitForText("learn the cello")
        compose.onNodeWithText("promote").performClick()
        compose.waitForText("→ task")
        compose.onNodeWithText("←").performClick()
        // The promoted task gets weight 2 and medium energy from the daemon, which gives this list
        // row.
        compose.waitForText("2❘ medium · open")
        compose.onNodeWithText("learn the cello").assertExists()
    }
}
