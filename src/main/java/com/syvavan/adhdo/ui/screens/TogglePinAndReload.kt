/*
 * Flips a task's pin on the server, choosing pin or unpin from the passed snapshot, then reloads
 * on success.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Task

internal suspend fun togglePinAndReload(
    t: Task,
    app: AdhdoApp,
    taskId: String,
    task: MutableState<Task?>,
    error: MutableState<String?>,
) {
    // The choice comes from t, not task.value. For example, when t.pinned is true this calls
    // unpinTask.
    runCatching { if (t.pinned) app.api.unpinTask(taskId) else app.api.pinTask(taskId) }
        .onSuccess { reload(app, taskId, task, error) }
        .onFailure { e -> error.value = e.message }
}
