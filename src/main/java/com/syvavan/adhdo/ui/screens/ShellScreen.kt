/*
 * Shows a read-only screen with the shell balance, lifetime earned and claimed totals, and a list
 * of history entries. On first composition, one coroutine asks the application for a server
 * client. If there is no client, it leaves both state holders empty. Otherwise it fetches the
 * balance and then the history, and each write to state triggers recomposition. A failure in
 * either fetch is swallowed on its own, so the header falls back to zeros and the list to empty.
 */
package com.syvavan.adhdo.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.ShellBalance
import com.syvavan.adhdo.net.ShellHistoryEntry
import kotlinx.coroutines.launch

/**
 * Shell — the in-app balance page. Loads balance + history and shows them: a header balance +
 * lifetime totals, then a history list.
 *
 * Read-only. A missing balance shows 0 with an empty history rather than an error.
 */
@Composable
fun ShellScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast assumes the application class is AdhdoApp; any other Application type throws
    // ClassCastException here.
    val app = context.applicationContext as AdhdoApp
    // This scope belongs to the composition, so the fetch coroutine is cancelled if the screen
    // leaves composition before it finishes.
    val scope = rememberCoroutineScope()

    // Null covers three cases: not loaded yet, not paired, or a failed fetch. All three render as
    // 0 and cannot be told apart on screen.
    var balance by remember { mutableStateOf<ShellBalance?>(null) }
    var history by remember { mutableStateOf<List<ShellHistoryEntry>>(emptyList()) }

    // With the Unit key, this runs once each time the screen enters composition, not on
    // recomposition, so the data is not refreshed while the screen stays open.
    LaunchedEffect(Unit) {
        scope.launch {
            val client = app.serverClient()
            if (client == null) {
                // Not paired: nothing to fetch yet — leave balance null (renders as 0).
                balance = null
                history = emptyList()
            } else {
                balance = runCatching { client.shellBalance() }.getOrNull()
                // This call runs only after the balance call returns or fails. Because the two
                // failures are handled independently, a balance can appear above an empty history,
                // or the reverse.
                history = runCatching { client.shellHistory().history }.getOrNull() ?: emptyList()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("shell") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("back") }
                },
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
            // Header: the balance, large and scannable.
            val shown = balance?.balance ?: 0L
            Text(
                text = shown.toString(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Text("SHELL", color = MaterialTheme.colorScheme.onSurfaceVariant)

            Spacer(Modifier.height(8.dp))
            val earned = balance?.lifetimeEarned ?: 0L
            // Missing totals fall back to 0L, the same as the headline balance, so a null balance
            // shows "lifetime earned 0 · claimed 0".
            val claimed = balance?.lifetimeClaimed ?: 0L
            Text(
                text = "lifetime earned $earned · claimed $claimed",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            HorizontalDivider(Modifier.padding(vertical = 16.dp))

            // History: one row per entry.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // The weight(1f) on the LazyColumn gives the list only the height left below the
                // header, so long histories scroll inside it.
                items(history) { e ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // Keeps the first ten characters of createdAt. A shorter string is shown
                        // whole, and an empty one shows nothing.
                        Text(e.createdAt.take(10))
                        // The sign is always added here, so a delta of 12 shows as "+12".
                        Text("+${e.delta}")
                    }
                }
            }
        }
    }
}
