/*
 * Renders a row label that reads "Unpin" for a pinned task and "Pin" otherwise.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvavan.adhdo.net.Task

internal class PinButtonLabel(
    private val task: Task,
) {
    @Composable
    operator fun RowScope.invoke() = Text(if (task.pinned) "Unpin" else "Pin")
}
