package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Task

/** A failed load keeps the task last shown and sets its message as the error. */
internal suspend fun reload(
    app: AdhdoApp,
    taskId: String,
    task: MutableState<Task?>,
    error: MutableState<String?>,
) {
    runCatching { app.api.task(taskId) }
        .onSuccess { task.value = it; error.value = null }
        .onFailure { e -> error.value = e.message }
}
