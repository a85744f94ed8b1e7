/*
 * Shows a read-only summary fetched once from the app's API: active tasks, the latest idea and the
 * latest completion. The screen starts with no data and a spinner. A launched effect fetches the
 * snapshot and stores it in remembered state, and that write recomposes the body into three titled
 * sections. A failed fetch is dropped without a message, so the spinner stays.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Snapshot
import kotlinx.coroutines.launch

@Composable
fun SnapshotScreen(onBack: () -> Unit) {
    // The cast assumes the application class is AdhdoApp; any other application class throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as AdhdoApp
    val scope = rememberCoroutineScope()
    // Null means the snapshot has not arrived yet or the fetch failed, and the layout below
    // branches on it.
    var snap by remember { mutableStateOf<Snapshot?>(null) }

    // The Unit key makes the effect run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        scope.launch {
            // runCatching swallows any exception from the call, leaving snap null with no retry;
            // only success assigns state and triggers recomposition.
            runCatching { app.api.snapshot() }.onSuccess { snap = it }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("snapshot") },
                navigationIcon = { IconButton(onClick = onBack) { Text("←") } },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null
            // in the else branch.
            val s = snap
            if (s == null) {
                Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
            } else {
                Text("active", style = MaterialTheme.typography.titleMedium)
                if (s.activeTasks.isEmpty()) {
                    Text("(nothing in progress)", color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium)
                } else {
                    for (t in s.activeTasks) {
                        Text("• ${t.title} — ${t.status}", style = MaterialTheme.typography.bodyLarge)
                    }
                }
                Spacer(Modifier.height(16.dp))

                Text("last idea", style = MaterialTheme.typography.titleMedium)
                s.lastIdea?.let { idea ->
                    Text("• ${idea.title}", style = MaterialTheme.typography.bodyLarge)
                    // The timestamp must have at least 16 characters or substring throws; the
                    // first 16 keep the date and time to the minute, with 'T' shown as a space.
                    Text(idea.at.substring(0, 16).replace('T', ' '),
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                } ?: Text("(none yet)", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(16.dp))

                Text("last completion", style = MaterialTheme.typography.titleMedium)
                s.lastCompletion?.let { c ->
                    Text("• ${c.title}", style = MaterialTheme.typography.bodyLarge)
                    // The payout is always prefixed with a plus sign, followed by the same
                    // 16-character time format used for the idea.
                    Text("+${c.shellPayout} shell · ${c.at.substring(0, 16).replace('T', ' ')}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                } ?: Text("(none yet)", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
