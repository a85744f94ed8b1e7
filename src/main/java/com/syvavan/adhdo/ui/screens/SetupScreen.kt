/*
 * Signs the app in against its daemon. The form collects a URL and a token, saves both into the
 * token store, and then makes two calls through app.api, whose client is rebuilt from the saved
 * URL. If either call fails, the stored token is removed and the error is shown. If both succeed,
 * onSignedIn runs. The busy flag disables the button for the whole attempt, so a second tap cannot
 * start a parallel sign-in.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import kotlinx.coroutines.launch

/**
 * Sign-in: the daemon's URL and its access token. Both are stored first, because the client reads
 * them from the store; a failed check clears the token again, so the app stays signed out.
 */
@Composable
fun SetupScreen(onSignedIn: () -> Unit) {
    val app = LocalContext.current.applicationContext as AdhdoApp
    val scope = rememberCoroutineScope()
    // Prefilled with the stored URL, which clearToken keeps, so after sign-out only the token has
    // to be entered again.
    var url by remember { mutableStateOf(app.tokenStore.baseUrl().orEmpty()) }
    var token by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    Scaffold(topBar = { TopAppBar(title = { Text("adhdo") }) }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
            Text(
                "Point the app at your adhdo daemon and paste its access token.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = url,
                onValueChange = { url = it },
                label = { Text("daemon URL") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = token,
                onValueChange = { token = it },
                label = { Text("access token") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = {
                    if (url.isBlank() || token.isBlank()) {
                        // This check runs before any storage or network call. The blank test is on
                        // the untrimmed text, so input made only of spaces is caught here.
                        status = "enter the daemon URL and the access token"
                        // Leaves the onClick lambda only; busy and status stay as they were apart
                        // from the message.
                        return@Button
                    }
                    busy = true
                    status = null
                    scope.launch {
                        runCatching {
                            // Saved trimmed, so pasted leading or trailing spaces never reach the
                            // store. The save must come before app.api: that getter builds a new
                            // client whenever the stored base URL differs from the last one.
                            app.tokenStore.save(url.trim(), token.trim())
                            // A failure here means the daemon could not be reached at that URL,
                            // before the token is tested.
                            app.api.healthz()
                            // healthz is open; this call proves the token.
                            app.api.shellBalance()
                        }.onSuccess { onSignedIn() }
                            .onFailure { e ->
                                app.tokenStore.clearToken()
                                // Falls back to toString when the exception carries no message, so
                                // the status line is never left empty after a failure.
                                status = e.message ?: e.toString()
                            }
                        // Reached after either outcome; on success onSignedIn has already run by
                        // this point.
                        busy = false
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (busy) "…" else "Sign in") }
            // Both the local check and failed sign-ins use this line, always in the error color.
            status?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 12.dp)) }
        }
    }
}
