/*
 * Renders the entry form for a thought and starts its asynchronous submission. Every MutableState
 * holder comes from the caller: the form reads and writes text, intent, weight, energy and busy,
 * and it hands the list and suggest holders unchanged to submitDump. The text field and chips
 * write their holders. Recomposition then redraws the form from the new values. A click on Save
 * sets the state first and then launches the coroutine.
 */
package com.syvavan.adhdo.ui.screens

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.SuggestResolved
import com.syvavan.adhdo.net.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 덤프 입력 폼: 텍스트 입력, intent 선택, intent == TASK 일 때만 weight/energy 칩 row, Save 버튼.
// Save 는 클릭 시점에 text/busy 를 다시 확인한 뒤 busy=true, statusIsError=false, status=null 로 두고
// scope.launch 로 제출한다.
@Composable
internal fun AnimatedVisibilityScope.DumpScreenContent(
    scope: CoroutineScope,
    app: AdhdoApp,
    preferences: SharedPreferences,
    text: MutableState<String>,
    intent: MutableState<DumpIntent>,
    weight: MutableState<Int?>,
    energy: MutableState<String?>,
    busy: MutableState<Boolean>,
    statusIsError: MutableState<Boolean>,
    status: MutableState<String?>,
    dumpExpanded: MutableState<Boolean?>,
    balance: MutableState<Long?>,
    listLoading: MutableState<Boolean>,
    listError: MutableState<String?>,
    listEnergy: MutableState<String?>,
    openTasks: MutableState<List<Task>>,
    suggestLoading: MutableState<Boolean>,
    suggestError: MutableState<String?>,
    suggestMode: MutableState<String?>,
    suggested: MutableState<Task?>,
    suggestedResolved: MutableState<SuggestResolved?>,
) {
    // The children are stacked in this order: the hint, the text field, the intent choice, the
    // optional chip rows and the button.
    Column {
        Text(
            "Type the thought. Tap a weight + energy if you know them — leave them on \"—\" if you don't and Claude grades.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // The field is controlled: each edit is written to text.value, and the next recomposition
        // shows it.
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 200.dp),
            textStyle = MaterialTheme.typography.bodyLarge,
            placeholder = { Text("what's on your mind?") },
        )
        Spacer(Modifier.height(12.dp))
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // DumpIntentChoices gets the intent holder itself, so any choice it writes decides the
            // TASK branch below.
            DumpIntentChoices(intent)
        }
        // Switching away from TASK only hides the chip rows. Nothing here clears weight or energy,
        // so earlier picks stay in the holders.
        if (intent.value == DumpIntent.TASK) {
            Spacer(Modifier.height(12.dp))
            Text("weight", style = MaterialTheme.typography.labelMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A chip is highlighted when its value equals weight.value. Tapping a chip that is
                // already selected assigns the same value again and does not toggle it off.
                WEIGHT_CHIPS.forEach { chip ->
                    FilterChip(
                        selected = weight.value == chip.value,
                        onClick = { weight.value = chip.value },
                        label = { WeightChipLabel(chip) },
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Text("energy", style = MaterialTheme.typography.labelMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // This works the same way as the weight row, but it compares against the String?
                // energy holder.
                ENERGY_CHIPS.forEach { chip ->
                    FilterChip(
                        selected = energy.value == chip.value,
                        onClick = { energy.value = chip.value },
                        label = { EnergyChipLabel(chip) },
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // This is computed during composition, so the enabled flag can lag behind state that
        // changes between a click and the next recomposition.
        val canSubmit = text.value.isNotBlank() && !busy.value
        Button(
            onClick = {
                if (text.value.isBlank() || busy.value) return@Button
                busy.value = true
                status.value = null
                statusIsError.value = false
                scope.launch {
                    // submitDump receives the holders rather than their values, so it works with
                    // whatever they contain when the coroutine runs.
                    submitDump(
                        app = app, prefs = preferences,
                        text = text, intent = intent, weight = weight, energy = energy,
                        busy = busy, status = status, statusIsError = statusIsError,
                        dumpExpanded = dumpExpanded, balance = balance,
                        listLoading = listLoading, listError = listError, listEnergy = listEnergy,
                        openTasks = openTasks, suggestLoading = suggestLoading,
                        suggestError = suggestError, suggestMode = suggestMode,
                        suggested = suggested, suggestedResolved = suggestedResolved,
                    )
                }
            },
            enabled = canSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
        ) {
            // The label is redrawn whenever busy changes.
            DumpButtonLabel(busy.value)
        }
    }
}
