/*
 * Lists every task fetched once from the daemon, and a tapped row passes that task's id to
 * onOpenTask; the top bar leads back and to the ideas screen. The list state starts null, which
 * shows a spinner, and the single load in LaunchedEffect(Unit) replaces it with either the fetched
 * tasks or an error message. TaskRow draws each entry as a title over a one-line summary.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Task

/** Every task the daemon holds, whatever its status; a row opens the task. */
@Composable
fun TaskListScreen(onBack: () -> Unit, onOpenTask: (String) -> Unit, onOpenIdeas: () -> Unit) {
    val app = LocalContext.current.applicationContext as AdhdoApp
    // null means not loaded yet and selects the spinner below.
    var tasks by remember { mutableStateOf<List<Task>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, the fetch runs once while the screen stays in composition; nothing here
    // fetches again.
    LaunchedEffect(Unit) {
        // runCatching turns any failure of the call, an HTTP error included, into its message text
        // for the error branch.
        runCatching { app.api.tasks() }.onSuccess { tasks = it.tasks }.onFailure { error = it.message }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("tasks") },
                navigationIcon = { IconButton(onClick = onBack) { Text("←") } },
                actions = { TextButton(onClick = onOpenIdeas) { Text("ideas") } },
            )
        },
    ) { pad ->
        val list = tasks
        Box(Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
            when {
                // An error wins over the list; the ?: "" is needed because the delegated error var
                // is not smart-cast after the null check.
                error != null -> Text(error ?: "", color = MaterialTheme.colorScheme.error)
                list == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                else -> LazyColumn {
                    items(list) { t -> TaskRow(t, onOpenTask) }
                }
            }
        }
    }
}

/** A task's title over its weight, energy, pin mark and status; a tap opens the task. */
@Composable
internal fun TaskRow(t: Task, onOpenTask: (String) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clickable { onOpenTask(t.taskId) }
            .padding(vertical = 8.dp),
    ) {
        Text(t.sanitizedTitle, style = MaterialTheme.typography.bodyLarge)
        // Weight, separator, one space, energy, optional pin mark, status: weight 3, energy high,
        // open and unpinned gives "3❘ high · open", which DumpTest and TaskTest match exactly.
        Text(
            "${t.weight}❘ ${t.energy}${if (t.pinned) " · 📌" else ""} · ${t.status}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
