/*
 * Renders a row label from the shared busy flag: an ellipsis while busy, "Complete" otherwise.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CompleteButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    /**
     * Reads busy.value during composition, so flipping the flag recomposes the label.
     */
    @Composable
    operator fun RowScope.invoke() = Text(if (busy.value) "…" else "Complete")
}
