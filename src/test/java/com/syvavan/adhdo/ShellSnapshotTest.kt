/*
 * Checks the shell balance page and the snapshot page against state built by calling the API
 * directly before navigating. Daemon payouts include a random roll, so the expected text uses the
 * amounts the API returned rather than constants.
 */
package com.syvavan.adhdo

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShellSnapshotTest {
    @get:Rule(order = 0) val server = DaemonRule()
    @get:Rule(order = 1) val compose = mainActivityRule(server)

    @Test
    fun shellPageShowsBalanceTotalsAndHistory() {
        val id = server.dump("bake bread").task!!.taskId
        val earned = runBlocking { server.app.api.completeTask(id) }.shellEarned
        // The shell entry is found by a text containing " shell", whatever the balance in front of
        // it.
        compose.onNodeWithText(" shell", substring = true).performClick()
        compose.waitForText("lifetime earned $earned · claimed 0")
        compose.waitForText("+$earned")
        compose.onNodeWithText("$earned").assertExists()
    }

    @Test
    fun snapshotShowsActiveTaskLastIdeaAndLastCompletion() {
        val active = server.dump("paint the fence").task!!.taskId
        val done = server.dump("mow the lawn").task!!.taskId
        server.dump("a treehouse", intent = "idea")
        // runBlocking returns its last expression, so paid is the completion's payout, not the
        // start's result.
        val paid = runBlocking { server.app.api.startTask(active); server.app.api.completeTask(done) }.shellEarned
        compose.onNodeWithText("snap").performClick()
        compose.waitForText("• paint the fence — active")
        compose.onNodeWithText("• a treehouse").assertExists()
        compose.onNodeWithText("• mow the lawn").assertExists()
        // The last completion is shown with its payout followed by " · ".
        compose.onNodeWithText("+$paid shell · ", substring = true).assertExists()
    }
}
