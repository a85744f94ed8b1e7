/*
 * Renders a suggestion panel from shared Compose state holders and launches suggestion requests.
 * DumpSuggestContent keeps holders that the caller owns. On every recomposition, Content reads the
 * loading flag, the error and the suggested task, picks one of four views, and then shows two
 * buttons. Each button launches a coroutine in the given scope. That coroutine passes the same
 * holders to suggestTask or suggestTaskAgain, so whatever those calls write into them is what the
 * panel shows next.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.SuggestResolved
import com.syvavan.adhdo.net.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content is an extension on ColumnScope, so it can only be called inside a Column's content
 * lambda, and it nests its own padded Column. Every field except the callback, scope and app is a
 * MutableState, so changes to them trigger recomposition here.
 */
internal class DumpSuggestContent(private val onOpenTask:(String)->Unit,private val suggestLoading:MutableState<Boolean>,private val suggestError:MutableState<String?>,private val suggested:MutableState<Task?>,private val scope:CoroutineScope,private val app:AdhdoApp,private val suggestMode:MutableState<String?>,private val suggestedResolved:MutableState<SuggestResolved?>){@Composable fun ColumnScope.Content(){Column(Modifier.padding(12.dp),verticalArrangement=Arrangement.Top){
            // Suggest slot — renders one eligible task (or loading/empty/error).
            val eligible=suggested.value
            // Branches are checked in order. Loading hides any error or previous task. An error
            // hides the task. A null task with no error shows the empty message.
            when {
                suggestLoading.value -> // "picking…" affordance while the picker call is in flight.
                    Row(
                        modifier=Modifier.fillMaxWidth().padding(8.dp),
                        horizontalArrangement=Arrangement.Start,
                        verticalAlignment=Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(modifier=Modifier.size(16.dp),strokeWidth=2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("picking…",style=MaterialTheme.typography.bodySmall)
                    }
                // The Elvis fallback only satisfies the nullable type, because this branch runs
                // only when the error is non-null.
                suggestError.value!=null -> Text(suggestError.value?:"",color=MaterialTheme.colorScheme.error,style=MaterialTheme.typography.bodySmall)
                eligible==null -> Text("nothing eligible for this energy — try widening the filter",
                    color=MaterialTheme.colorScheme.onSurfaceVariant,style=MaterialTheme.typography.bodySmall)
                else -> {
                    // A pinned task gets a bold title, matching the pin mark added to the meta
                    // line below.
                    val rowWeight=if(eligible.pinned) FontWeight.Bold else FontWeight.Normal
                    Text(
                        eligible.sanitizedTitle,
                        modifier=Modifier.clickable{onOpenTask(eligible.taskId)},
                        fontWeight=rowWeight,
                        style=MaterialTheme.typography.bodyLarge,
                    )
                    // For example, weight 3, energy low, pinned, no deadline and status open give
                    // "3❘  low · 📌 · open".
                    val meta=buildString {
                        append("${eligible.weight}❘  ${eligible.energy}")
                        if(eligible.pinned) append(" · 📌")
                        // The deadline is cut to its first ten characters, or kept whole if it is
                        // shorter. It is left out entirely when null.
                        eligible.deadlineAt?.let{append(" · due ${it.take(10)}")}
                        append(" · ${eligible.status}")
                    }
                    Text(meta,color=MaterialTheme.colorScheme.onSurfaceVariant,style=MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(8.dp))
            // Actions: pick a suggestion, or ask for a different one.
            Row(
                horizontalArrangement=Arrangement.spacedBy(8.dp),
                verticalAlignment=Alignment.Top,
            ) {
                OutlinedButton(
                    onClick={
                        scope.launch{
                            suggestTask(suggestLoading,suggestError,suggestMode,app,suggested,suggestedResolved)
                        }
                    },
                    enabled=!suggestLoading.value,
                ) {
                    Text("pick one to start",style=MaterialTheme.typography.labelLarge)
                }
                TextButton(
                    onClick={
                        scope.launch{
                            suggestTaskAgain(suggestLoading,suggestError,suggestMode,app,suggested,suggestedResolved)
                        }
                    },
                    enabled=!suggestLoading.value,
                ) {
                    Text("try a different one",style=MaterialTheme.typography.labelMedium)
                }
            }
        }
}
}
