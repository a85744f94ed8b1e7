package com.syvavan.adhdo.ui.screens

/** Один чип энергии: подпись + значение для wire. */
private data class EnergyChip(val value: String?, val label: String)
