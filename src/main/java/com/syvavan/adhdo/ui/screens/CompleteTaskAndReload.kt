/*
 * Completes a task through the API and reloads it on success. Both the success summary and the
 * failure message go to the toast rather than to error, and busy is cleared afterwards.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Task

internal suspend fun completeTaskAndReload(
    app: AdhdoApp,
    taskId: String,
    toast: MutableState<String?>,
    task: MutableState<Task?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching { app.api.completeTask(taskId) }
        .onSuccess { r ->
            toast.value = "+${r.shellEarned} shell (streak ${r.streak.current})"
            reload(app, taskId, task, error)
        }
        .onFailure { e -> toast.value = e.message }
    // This line is reached on failure too, because runCatching holds the exception instead of
    // rethrowing it.
    busy.value = false
}
