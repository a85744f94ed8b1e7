package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.SuggestResolved
import com.syvavan.adhdo.net.Task
import java.time.LocalTime

/**
 * again = false asks the daemon for its one suggestion; again = true draws from the random pool,
 * preferring a task other than the one shown. The daemon picks the energy from the local hour.
 */
internal suspend fun loadSuggest(
    suggestLoading: MutableState<Boolean>,
    suggestError: MutableState<String?>,
    suggestMode: MutableState<String?>,
    app: AdhdoApp,
    suggested: MutableState<Task?>,
    suggestedResolved: MutableState<SuggestResolved?>,
    again: Boolean,
) {
    suggestLoading.value = true
    val hour = LocalTime.now().hour
    runCatching {
        if (again) {
            val pool = app.api.randomPool(localHour = hour)
            val shown = suggested.value?.taskId
            (pool.tasks.firstOrNull { it.taskId != shown } ?: pool.tasks.firstOrNull()) to pool.resolved
        } else {
            app.api.suggestNext(localHour = hour).let { it.task to it.resolved }
        }
    }.onSuccess { (task, resolved) ->
        suggested.value = task
        suggestedResolved.value = resolved
        suggestMode.value = resolved?.mode
        suggestError.value = null
    }.onFailure { e -> suggestError.value = e.message }
    suggestLoading.value = false
}
