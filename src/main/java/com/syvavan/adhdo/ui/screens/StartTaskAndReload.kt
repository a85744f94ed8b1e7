/*
 * Starts a task through the API and reloads it on success, writing any failure message to the
 * error state.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Task

internal suspend fun startTaskAndReload(
    app: AdhdoApp,
    taskId: String,
    task: MutableState<Task?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // Only the start call is guarded: reload runs inside onSuccess, outside runCatching.
    runCatching { app.api.startTask(taskId) }.onSuccess { reload(app, taskId, task, error) }
        .onFailure { e -> error.value = e.message }
    // A failure sets the error; busy is cleared either way.
    busy.value = false
}
