/*
 * Sends the dump form to the daemon and then refreshes the home screen's data. The caller hands in
 * every state holder, and this function writes only to those, so DumpScreen recomposes as each
 * field changes. Weight and energy are sent only when the intent is TASK, as null otherwise.
 */
package com.syvavan.adhdo.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.DumpRequest
import com.syvavan.adhdo.net.SuggestResolved
import com.syvavan.adhdo.net.Task

/**
 * Posts the dump; weight and energy go only with a task. Success names what was saved, clears the
 * text and reloads the balance, the open tasks and the suggestion; failure shows its message.
 */
internal suspend fun submitDump(
    app: AdhdoApp,
    prefs: SharedPreferences,
    text: MutableState<String>,
    intent: MutableState<DumpIntent>,
    weight: MutableState<Int?>,
    energy: MutableState<String?>,
    busy: MutableState<Boolean>,
    status: MutableState<String?>,
    statusIsError: MutableState<Boolean>,
    dumpExpanded: MutableState<Boolean?>,
    balance: MutableState<Long?>,
    listLoading: MutableState<Boolean>,
    listError: MutableState<String?>,
    listEnergy: MutableState<String?>,
    openTasks: MutableState<List<Task>>,
    suggestLoading: MutableState<Boolean>,
    suggestError: MutableState<String?>,
    suggestMode: MutableState<String?>,
    suggested: MutableState<Task?>,
    suggestedResolved: MutableState<SuggestResolved?>,
) {
    // Read once, so the weight and energy choice below uses the intent as it was at submit time.
    val isTask = intent.value == DumpIntent.TASK
    runCatching {
        app.api.dump(
            DumpRequest(
                raw = text.value,
                intent = intent.value.wire,
                weight = if (isTask) weight.value else null,
                energy = if (isTask) energy.value else null,
            ),
        )
    }.onSuccess { r ->
        status.value = r.task?.let { "saved task: ${it.title}" } ?: "saved idea: ${r.idea?.title}"
        // The text is cleared only after a successful save, so a failed dump keeps the user's
        // words for another try.
        text.value = ""
        // The three reloads run one after another in this coroutine. busy is cleared only after
        // all three return, and loadBalance and loadOpenTasks each catch their own failures.
        loadBalance(app, balance)
        loadOpenTasks(app, listLoading, listError, listEnergy, openTasks)
        suggestTask(suggestLoading, suggestError, suggestMode, app, suggested, suggestedResolved)
    }.onFailure { e ->
        status.value = e.message
        statusIsError.value = true
    }
    // Runs after both the success and the failure path, so the save button is enabled again
    // whatever the outcome.
    busy.value = false
}
