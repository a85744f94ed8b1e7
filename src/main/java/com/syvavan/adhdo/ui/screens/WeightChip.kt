package com.syvavan.adhdo.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Один чип веса: подпись + значение для wire. */
internal data class WeightChip(val value: Int?, val label: String)

/** "—" sends no weight, so the daemon grades it. */
internal val WEIGHT_CHIPS = listOf(null, 1, 2, 3, 5).map { WeightChip(it, it?.toString() ?: "—") }

@Composable
internal fun WeightChipLabel(chip: WeightChip) = Text(chip.label)
