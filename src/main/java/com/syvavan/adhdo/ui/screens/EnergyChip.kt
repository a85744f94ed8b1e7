package com.syvavan.adhdo.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Один чип энергии: подпись + значение для wire. */
internal data class EnergyChip(val value: String?, val label: String)

/** "—" sends no energy, so the daemon grades it. */
internal val ENERGY_CHIPS = listOf(null, "low", "medium", "high").map { EnergyChip(it, it ?: "—") }

@Composable
internal fun EnergyChipLabel(chip: EnergyChip) = Text(chip.label)
