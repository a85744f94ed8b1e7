/*
 * Renders a back-arrow icon button that calls the given onBack callback when clicked.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TaskDetailBackIconContent(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() = IconButton(onClick = onBack) { Text("←") }
}
