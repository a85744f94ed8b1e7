package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Task

internal suspend fun abandonTaskAndReload(
    app: AdhdoApp,
    taskId: String,
    task: MutableState<Task?>,
    error: MutableState<String?>,
) {
    // Only success reloads; a failure sets the error and task stays unchanged.
    runCatching { app.api.abandonTask(taskId) }.onSuccess { reload(app, taskId, task, error) }
        .onFailure { e -> error.value = e.message }
}
