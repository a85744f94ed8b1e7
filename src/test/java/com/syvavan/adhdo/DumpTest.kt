/*
 * Robolectric UI tests of the dump screen against the in-memory daemon. They cover saving a task
 * or an idea, an unreachable daemon, the suggestion panel, the open list's energy filter and
 * hiding the form across a restart. The UI is driven by node text, and the daemon's maps are read
 * directly to check what reached it.
 */
package com.syvavan.adhdo

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DumpTest {
    /**
     * Order 0 makes this the outer rule, so the daemon is up and the token saved before the
     * activity rule at order 1 launches the activity on the daemon rule's dispatcher.
     */
    @get:Rule(order = 0) val server = DaemonRule()
    @get:Rule(order = 1) val compose = mainActivityRule(server)

    private fun type(text: String) =
        compose.onNodeWithText("what's on your mind?").performTextInput(text)

    @Test
    fun dumpsATaskWithWeightAndEnergy() {
        // An empty daemon shows this placeholder once the first load has finished.
        compose.waitForText("(no open tasks)")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        // The first line becomes the title and the rest the body; the daemon trims both, so the
        // body arrives as "the oat one".
        type("buy milk\nthe oat one")
        compose.onNodeWithText("3").performClick()
        // "high" appears among the form's chips and the list's filter chips; onFirst takes the
        // form's.
        compose.onAllNodesWithText("high").onFirst().performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("saved task: buy milk")
        // single() also fails if the save created more than one task.
        val task = server.daemon.tasks.values.single()
        // The daemon turns the JSON weight into an Int, so it equals the Int 3 here.
        assertEquals(listOf(3, "high", "the oat one"), listOf(task["weight"], task["energy"], task["sanitized_body"]))
        compose.waitForText("3❘ high · open")
        // The input field is still there after a save, ready for the next thought.
        compose.onNodeWithText("what's on your mind?").assertExists()
    }

    @Test
    fun dumpsAnIdeaWithoutWeightOrEnergy() {
        compose.onNodeWithText("Idea").performClick()
        // With the Idea intent the weight selector is not shown at all.
        compose.onNodeWithText("weight").assertDoesNotExist()
        type("a garden on the roof")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("saved idea: a garden on the roof")
        assertEquals(1, server.daemon.ideas.size)
        assertTrue(server.daemon.tasks.isEmpty())
    }

    @Test
    fun failedDumpShowsTheError() {
        // With the daemon stopped before Save, the request cannot connect, and the screen shows
        // the connection error's message.
        server.daemon.stop()
        type("call the bank")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Failed to connect", substring = true)
        // The form stays in place after a failure, so the text can be saved again.
        compose.onNodeWithText("Save").assertExists()
    }

    @Test
    fun suggestionPicksAnotherAndOpensIt() {
        server.dump("water the plants", weight = 1)
        server.dump("file the taxes", weight = 5)
        // The daemon's suggestion orders pinned first, then by deadline, then by weight, so weight
        // 1 comes before weight 5.
        compose.onNodeWithText("pick one to start").performClick()
        // The panel's meta line, unlike the open list's, has two spaces after the weight.
        compose.waitForText("1❘  medium · open")
        compose.onNodeWithText("try a different one").performClick()
        compose.waitForText("5❘  medium · open")
        // The title appears in both the panel and the open list; onFirst takes the first match.
        compose.onAllNodesWithText("file the taxes").onFirst().performClick()
        compose.waitForText("status open")
        compose.onNodeWithText("file the taxes").assertExists()
    }

    @Test
    fun energyChipFiltersTheOpenList() {
        server.dump("nap")
        // The form's chips come first; the list's filter chips follow.
        compose.onAllNodesWithText("medium")[1].performScrollTo().performClick()
        compose.waitForText("nap")
        compose.onAllNodesWithText("low")[1].performScrollTo().performClick()
        compose.waitForText("(no open tasks)")
    }

    @Test
    fun hiddenFormStaysHiddenOnTheNextStart() {
        compose.onNodeWithText("hide dump").performClick()
        // The hidden state must outlive activity recreation, so remembered UI state alone would
        // not pass this test.
        compose.activityRule.scenario.recreate()
        compose.waitForText("dump a thought")
        compose.onNodeWithText("Save").assertDoesNotExist()
    }
}
