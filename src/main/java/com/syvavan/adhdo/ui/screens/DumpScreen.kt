/*
 * Runs the home screen: DumpScreen creates every piece of state in one place and passes the same
 * MutableState objects to DumpScreenContent, DumpSuggestContent and the loaders in this file, so a
 * write from any of them shows up here on the next recomposition. On entry it restores the expand
 * flag from DUMP_PREFS, then loads the shell balance and the suggestion, while a separate effect
 * keyed on the energy filter loads the open tasks. The loaders follow one pattern: catch the
 * failure, write the result or the message into state, and leave the rest alone.
 */
package com.syvavan.adhdo.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.SuggestResolved
import com.syvavan.adhdo.net.Task

/**
 * SharedPreferences file and key for the dump form's expanded flag, which is read on entry and
 * written by the toggle below.
 */
internal const val DUMP_PREFS = "adhdo_dump"
internal const val KEY_DUMP_EXPANDED = "dump_expanded"

/**
 * Home: the dump form, the suggestion panel and the open tasks, with the way to the other screens.
 * Every state holder lives here and is handed to DumpScreenContent, DumpSuggestContent and
 * submitDump.
 */
@Composable
fun DumpScreen(
    onOpenTasks: () -> Unit,
    onOpenShell: () -> Unit,
    onOpenSnapshot: () -> Unit,
    onOpenTask: (String) -> Unit,
    onOpenSettings: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as AdhdoApp
    val scope = rememberCoroutineScope()
    // Remembered so the preferences lookup happens once while this screen stays in composition,
    // not on every recomposition.
    val preferences = remember { context.getSharedPreferences(DUMP_PREFS, Context.MODE_PRIVATE) }
    val text = remember { mutableStateOf("") }
    val intent = remember { mutableStateOf(DumpIntent.TASK) }
    val weight = remember { mutableStateOf<Int?>(null) }
    val energy = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val statusIsError = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<String?>(null) }
    // Null until the first effect reads the stored flag; the layout treats null as expanded, which
    // matches getBoolean's default of true, so the form does not start collapsed and then pop
    // open.
    val dumpExpanded = remember { mutableStateOf<Boolean?>(null) }
    val balance = remember { mutableStateOf<Long?>(null) }
    val listLoading = remember { mutableStateOf(false) }
    val listError = remember { mutableStateOf<String?>(null) }
    val listEnergy = remember { mutableStateOf<String?>(null) }
    val openTasks = remember { mutableStateOf<List<Task>>(emptyList()) }
    val suggestLoading = remember { mutableStateOf(false) }
    val suggestError = remember { mutableStateOf<String?>(null) }
    val suggestMode = remember { mutableStateOf<String?>(null) }
    val suggested = remember { mutableStateOf<Task?>(null) }
    val suggestedResolved = remember { mutableStateOf<SuggestResolved?>(null) }

    // Keyed on Unit, so this runs once each time the screen enters composition. The steps are
    // sequential; loadBalance catches its own failure, so a failed balance call does not stop the
    // suggestion load.
    LaunchedEffect(Unit) {
        dumpExpanded.value = preferences.getBoolean(KEY_DUMP_EXPANDED, true)
        loadBalance(app, balance)
        suggestTask(suggestLoading, suggestError, suggestMode, app, suggested, suggestedResolved)
    }
    // Runs on first composition and again whenever an energy chip changes the filter.
    LaunchedEffect(listEnergy.value) { loadOpenTasks(app, listLoading, listError, listEnergy, openTasks) }

    // A balance of null, before the first successful load, shows as "… shell" in the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("adhdo") },
                actions = {
                    TextButton(onClick = onOpenTasks) { Text("tasks") }
                    TextButton(onClick = onOpenShell) { Text("${balance.value ?: "…"} shell") }
                    TextButton(onClick = onOpenSnapshot) { Text("snap") }
                    TextButton(onClick = onOpenSettings) { Text("⚙") }
                },
            )
        },
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            val expanded = dumpExpanded.value ?: true
            // The toggle writes both the state, for this composition, and the preference, so the
            // choice survives leaving and reopening the screen.
            TextButton(onClick = {
                dumpExpanded.value = !expanded
                preferences.edit().putBoolean(KEY_DUMP_EXPANDED, !expanded).apply()
            }) { Text(if (expanded) "hide dump" else "dump a thought") }
            AnimatedVisibility(visible = expanded) {
                // Arguments are positional, so their order must match DumpScreenContent's
                // parameter list exactly.
                DumpScreenContent(
                    scope, app, preferences, text, intent, weight, energy, busy, statusIsError, status,
                    dumpExpanded, balance, listLoading, listError, listEnergy, openTasks,
                    suggestLoading, suggestError, suggestMode, suggested, suggestedResolved,
                )
            }
            // Status sits outside the AnimatedVisibility block, so a save message stays visible
            // after the form is hidden.
            status.value?.let {
                Text(
                    it,
                    color = if (statusIsError.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            HorizontalDivider(Modifier.padding(vertical = 12.dp))
            Column {
                // A new DumpSuggestContent is built on each recomposition, and its Content is
                // called with that object as receiver.
                with(
                    DumpSuggestContent(
                        onOpenTask, suggestLoading, suggestError, suggested, scope, app, suggestMode, suggestedResolved,
                    ),
                ) { Content() }
            }
            HorizontalDivider(Modifier.padding(vertical = 12.dp))
            Text("open tasks", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tapping the chip that is already selected assigns an equal value, which does not
                // change the LaunchedEffect key, so no reload starts.
                ENERGY_CHIPS.forEach { chip ->
                    FilterChip(
                        selected = listEnergy.value == chip.value,
                        onClick = { listEnergy.value = chip.value },
                        label = { EnergyChipLabel(chip) },
                    )
                }
            }
            when {
                // Loading is checked first, so the old list is hidden while a reload runs. The
                // error comes before the empty check, so a failed load shows its message rather
                // than "(no open tasks)".
                listLoading.value -> Text("loading…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                listError.value != null -> Text(listError.value ?: "", color = MaterialTheme.colorScheme.error)
                openTasks.value.isEmpty() -> Text("(no open tasks)", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> openTasks.value.forEach { t -> TaskRow(t, onOpenTask) }
            }
        }
    }
}

/**
 * Declared on SingleChoiceSegmentedButtonRowScope, so it can be called only inside a single-choice
 * segmented row. It draws one button per DumpIntent entry; itemShape(index, size) gives the first
 * and last buttons their outer corners, for example index 0 of 2 gets the left end.
 */
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.DumpIntentChoices(intent: MutableState<DumpIntent>) {
    DumpIntent.entries.forEachIndexed { index, choice ->
        SegmentedButton(
            selected = intent.value == choice,
            onClick = { intent.value = choice },
            shape = SegmentedButtonDefaults.itemShape(index, DumpIntent.entries.size),
        ) { Text(choice.label) }
    }
}

/**
 * While busy, the save button shows an ellipsis instead of "Save".
 */
@Composable
internal fun DumpButtonLabel(busy: Boolean) = Text(if (busy) "…" else "Save")

/** A failed load leaves the balance as it was. */
internal suspend fun loadBalance(app: AdhdoApp, balance: MutableState<Long?>) {
    runCatching { app.api.shellBalance().balance }.onSuccess { balance.value = it }
}

/**
 * On success the list is replaced and any earlier error cleared. On failure the old list stays and
 * listError takes the message; if the exception has no message, listError becomes null and the old
 * list shows again.
 */
internal suspend fun loadOpenTasks(
    app: AdhdoApp,
    listLoading: MutableState<Boolean>,
    listError: MutableState<String?>,
    listEnergy: MutableState<String?>,
    openTasks: MutableState<List<Task>>,
) {
    listLoading.value = true
    runCatching { app.api.tasks(status = "open", energy = listEnergy.value) }
        .onSuccess { openTasks.value = it.tasks; listError.value = null }
        .onFailure { e -> listError.value = e.message }
    // Reset after either outcome, so the loading text never stays on screen after a finished call.
    listLoading.value = false
}
