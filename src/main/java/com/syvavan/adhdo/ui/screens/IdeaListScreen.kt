/*
 * Lists the daemon's ideas and lets the user promote any idea that is not yet a task. The list
 * loads in an effect keyed on a generation counter. A successful promotion increments the counter,
 * which restarts the effect and fetches the whole list again, so the promoted row shows its "→
 * task" label from the daemon's own data rather than from a local edit.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.Idea
import kotlinx.coroutines.launch

/** The ideas, each of which can be promoted to a task. */
@Composable
fun IdeaListScreen(onBack: () -> Unit) {
    val app = LocalContext.current.applicationContext as AdhdoApp
    val scope = rememberCoroutineScope()
    // Null means the first load has not returned yet, which shows the spinner. An empty list is a
    // finished load and shows no rows.
    var ideas by remember { mutableStateOf<List<Idea>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped after a promotion, which loads the list again.
    var generation by remember { mutableStateOf(0) }

    // Each new generation value cancels any fetch still running and starts another. The old list
    // stays on screen until the new one arrives, so a reload does not bring the spinner back.
    LaunchedEffect(generation) {
        runCatching { app.api.ideas() }.onSuccess { ideas = it.ideas }.onFailure { error = it.message }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("ideas") }, navigationIcon = { IconButton(onClick = onBack) { Text("←") } })
        },
    ) { pad ->
        val list = ideas
        Box(Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
            when {
                // The error branch is tested first, so once error is set the list is not drawn
                // even if ideas holds data.
                error != null -> Text(error ?: "", color = MaterialTheme.colorScheme.error)
                list == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                else -> LazyColumn {
                    // Items carry no key, so rows are matched by position between reloads.
                    items(list) { idea ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(idea.sanitizedTitle, style = MaterialTheme.typography.bodyLarge)
                                // Shows the theme when there is one; otherwise the tags joined
                                // with spaces, each with a leading "#", and nothing when the list
                                // is empty. take(10) keeps at most the first ten characters of
                                // createdAt.
                                Text(
                                    "${idea.theme ?: idea.tags.joinToString(" ") { "#$it" }} · ${idea.createdAt.take(10)}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Only ideas with no promotedToTask get a button; the others show a
                            // plain label.
                            if (idea.promotedToTask == null) {
                                TextButton(onClick = {
                                    scope.launch {
                                        // Runs in the screen's remembered scope, so the call is
                                        // cancelled if the screen leaves composition. Success only
                                        // bumps generation, and the reload brings in the daemon's
                                        // updated record.
                                        runCatching { app.api.promoteIdea(idea.ideaId) }
                                            .onSuccess { generation++ }
                                            .onFailure { error = it.message }
                                    }
                                }) { Text("promote") }
                            } else {
                                Text("→ task", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        }
    }
}
