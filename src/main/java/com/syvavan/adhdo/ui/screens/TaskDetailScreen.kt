/*
 * Shows one task, loaded by id, with Start, Complete, Abandon and Pin actions that each run in a
 * coroutine from the screen's scope. Four remembered holders (task, error, busy, toast) are passed
 * to the helper functions, which write into them, and the screen redraws from their values. Start
 * and Complete set busy before they launch, which disables both buttons until busy is false again.
 * Abandon and the pin toggle pass no busy flag, so they stay enabled while Start or Complete is
 * running.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Task
import kotlinx.coroutines.launch

/** One task with its actions; each action reloads the task from the daemon when it succeeds. */
@Composable
fun TaskDetailScreen(taskId: String, onBack: () -> Unit) {
    // The cast assumes the application class is AdhdoApp; any other Application throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as AdhdoApp
    val scope = rememberCoroutineScope()
    // Plain remember keeps these through recomposition but not through activity recreation; after
    // a recreate the LaunchedEffect runs again and reloads the task.
    val task = remember { mutableStateOf<Task?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf<String?>(null) }

    // Keyed on taskId: the load runs on first composition and again whenever taskId changes, and
    // Compose cancels the previous load when that happens.
    LaunchedEffect(taskId) { reload(app, taskId, task, error) }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("task") }, navigationIcon = { TaskDetailBackIconContent(onBack)() })
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
            // The error and the task are not exclusive: when both are set, the message renders
            // above the loaded task.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Until a task has loaded, return@Column ends the column here, so only an error can
            // show and no action buttons exist yet.
            val t = task.value ?: return@Column
            Text(t.sanitizedTitle, style = MaterialTheme.typography.titleLarge)
            t.sanitizedBody?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
            Spacer(Modifier.height(8.dp))
            Text("weight ${t.weight} ❘ energy ${t.energy}")
            // take(10) keeps at most the first ten characters of deadlineAt; a shorter string
            // shows whole.
            t.deadlineAt?.let { Text("due ${it.take(10)}") }
            if (t.tags.isNotEmpty()) Text(t.tags.joinToString(" ") { "#$it" })
            // A pinned task gets " · 📌" after its status, e.g. "status active · 📌", the exact text
            // TaskTest waits for.
            Text("status ${t.status}${if (t.pinned) " · 📌" else ""}")
            t.shellPayout?.let { Text("paid +$it shell") }
            toast.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // busy is set in the click handler itself, before launch, so the next composition
                // already disables both buttons.
                Button(
                    onClick = {
                        busy.value = true
                        scope.launch { startTaskAndReload(app, taskId, task, error, busy) }
                    },
                    enabled = !busy.value,
                ) { Text("Start") }
                Button(
                    onClick = {
                        busy.value = true
                        scope.launch { completeTaskAndReload(app, taskId, toast, task, error, busy) }
                    },
                    enabled = !busy.value,
                ) { with(CompleteButtonLabel(busy)) { invoke() } }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These launches leave busy untouched, so they can overlap with a running Start or
                // Complete.
                OutlinedButton(onClick = { scope.launch { abandonTaskAndReload(app, taskId, task, error) } }) {
                    Text("Abandon")
                }
                // t is the task captured by this composition; the lambda keeps that value until a
                // later recomposition replaces it.
                OutlinedButton(onClick = { scope.launch { togglePinAndReload(t, app, taskId, task, error) } }) {
                    // TaskTest expects this label to read Pin on an unpinned task and Unpin on a
                    // pinned one.
                    with(PinButtonLabel(t)) { invoke() }
                }
            }
        }
    }
}
