/*
 * Renders the settings screen: a switch that turns hourly polling and notifications on or off,
 * chips that pick the poll interval, a status line, a sign-out button guarded by a confirmation
 * dialog, and the app version. All screen state lives in MutableState holders the caller passes
 * in, so a change recomposes the screen. Each change is also written to QuestSettings and applied
 * to QuestPollWorker, which keeps the UI, the stored setting and the scheduled work in step.
 * Sign-out only runs once the dialog is confirmed, and it cancels polling before signing the app
 * out.
 */
package com.syvavan.adhdo.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.BuildConfig
import com.syvavan.adhdo.quest.QuestPollWorker
import com.syvavan.adhdo.quest.QuestSettings

/**
 * This class never reads the initial values from settings, so the caller must seed enabled and
 * interval from QuestSettings. Otherwise the switch and chips can disagree with what is stored.
 */
internal class SettingsScreenContent(
    private val ctx: Context,
    private val notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val settings: QuestSettings,
    private val enabled: MutableState<Boolean>,
    private val interval: MutableState<Int>,
    private val confirmSignOut: MutableState<Boolean>,
    private val app: AdhdoApp,
    private val onSignedOut: () -> Unit,
) {
    /**
     * Because of the operator invoke, an instance can be called like a composable, as
     * content(padding), with the padding supplied by the surrounding scaffold.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The scaffold padding is applied first so content clears the app bars, then a further
        // 16dp margin is added.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
        ) {
            Text(
                "Adjust how adhdo nudges you. Off by default — turn things on as you need them.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 16.dp),
            )

            ListItem(
                headlineContent = {
                    Text("Notifications & hourly polling")
                },
                supportingContent = {
                    Text(
                        "Quiet check-ins hourly so long quests and reminders that " +
                            "haven't fired yet still reach you. Worker only runs when " +
                            "you have unread server-side notifications.",
                    )
                },
                trailingContent = {
                    Switch(
                        checked = enabled.value,
                        onCheckedChange = { nowEnabled ->
                            enabled.value = nowEnabled
                            settings.enabled = nowEnabled
                            if (nowEnabled) {
                                // Polling is scheduled before the permission check, so the work is
                                // queued whatever the user answers to the prompt.
                                QuestPollWorker.schedule(ctx, interval.value)
                                // Only Android 13+ has the runtime POST_NOTIFICATIONS prompt.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // Below Android 13 there is no check at all, because
                                    // notification permission is granted at install there.
                                    val granted = ContextCompat.checkSelfPermission(
                                        ctx, Manifest.permission.POST_NOTIFICATIONS,
                                    ) == PackageManager.PERMISSION_GRANTED
                                    // The prompt is shown only when permission is not already
                                    // granted. Its answer goes to the callback of whoever built
                                    // notifLauncher. The first poll below runs regardless of the
                                    // answer, and runCatching swallows any exception it throws.
                                    if (!granted) {
                                        notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                    }
                                }
                                // Best-effort first poll.
                                runCatching { QuestPollWorker.runOnce(ctx) }
                            } else {
                                // By this point settings.enabled is already false, so cancelling
                                // the work makes the stored setting and the scheduler agree.
                                QuestPollWorker.cancel(ctx)
                            }
                        },
                    )
                },
            )

            Spacer(Modifier.height(8.dp))
            Text(
                "Push interval",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // Chip-based selection of the poll interval.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A chip is selected by equality with interval.value. If interval.value is 3, only
                // the chip whose h is 3 shows as selected; a stored value missing from
                // ALLOWED_INTERVALS leaves every chip unselected.
                QuestSettings.ALLOWED_INTERVALS.forEach { h ->
                    val selected = interval.value == h
                    // The worker is rescheduled only while polling is on. When it is off, the new
                    // interval is just saved, and the switch picks it up from interval.value the
                    // next time polling is turned on.
                    FilterChip(
                        selected = selected,
                        onClick = {
                            interval.value = h
                            settings.intervalHours = h
                            if (enabled.value) QuestPollWorker.schedule(ctx, h)
                        },
                        label = {
                            Text(
                                "${h}h",
                                style = MaterialTheme.typography.labelMedium,
                            )
                        },
                    )
                }
            }

            Spacer(Modifier.height(16.dp))
            // The text reads "off" when disabled; with polling on and interval 2 it reads "on —
            // next poll within 2h".
            Text(
                "Status: ${if (!enabled.value) "off" else "on — next poll within ${interval.value}h"}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp),
            )

            Spacer(Modifier.height(32.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))
            // This button only raises the confirmation flag; the actual sign-out happens in the
            // dialog below.
            OutlinedButton(
                onClick = { confirmSignOut.value = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                content = { Text("Sign out") },
            )

            Spacer(Modifier.height(32.dp))
            // The version name is baked in from BuildConfig at build time.
            Text(
                "adhdo v${BuildConfig.VERSION_NAME}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp),
            )

            // The dialog stays composed as long as the flag is true. Dismissing it, Cancel or
            // Confirm each clear the flag, which removes it on the next recomposition.
            if (confirmSignOut.value) {
                // On confirm, polling is cancelled before app.signOut so no scheduled poll
                // outlives the session. onSignedOut runs last so the caller can leave the screen.
                AlertDialog(
                    onDismissRequest = { confirmSignOut.value = false },
                    title = { Text("Sign out?") },
                    text = { Text("You'll need to sign in again to use adhdo.") },
                    confirmButton = {
                        TextButton(onClick = {
                            confirmSignOut.value = false
                            QuestPollWorker.cancel(ctx)
                            app.signOut()
                            onSignedOut()
                        }) { Text("Sign out") }
                    },
                    dismissButton = {
                        TextButton(onClick = { confirmSignOut.value = false }) {
                            // Cancel only clears the flag, leaving settings and scheduled work
                            // untouched.
                            Text("Cancel")
                        }
                    },
                )
            }
        }
    }
}
