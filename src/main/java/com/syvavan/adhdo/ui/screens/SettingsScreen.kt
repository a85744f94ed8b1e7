/*
 * Sets up the settings screen: it reads QuestSettings once, seeds the switch, interval and
 * sign-out dialog states from it, and registers the notification permission launcher. The
 * scaffold's padding is then passed to a SettingsScreenContent built from these holders. That
 * object writes each change to both the state and QuestSettings.
 */
package com.syvavan.adhdo.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.quest.QuestSettings

/** Quest polling and sign-out; the body is SettingsScreenContent, which owns no state of its own. */
@Composable
fun SettingsScreen(onBack: () -> Unit, onSignedOut: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as AdhdoApp
    // Remembered, so the stored settings are read only on first composition; later changes arrive
    // through the states below, not by reading settings again.
    val settings = remember { QuestSettings(ctx) }
    val enabled = remember { mutableStateOf(settings.enabled) }
    val interval = remember { mutableStateOf(settings.intervalHours) }
    val confirmSignOut = remember { mutableStateOf(false) }
    // Polling stays scheduled whatever the answer; without the permission nothing is shown.
    val notifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("settings") }, navigationIcon = { IconButton(onClick = onBack) { Text("←") } })
        },
    ) { padding ->
        SettingsScreenContent(ctx, notifLauncher, settings, enabled, interval, confirmSignOut, app, onSignedOut)(padding)
    }
}
