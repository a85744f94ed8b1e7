package com.syvavan.adhdo.ui.screens

/** Один чип веса: подпись + значение для wire. */
private data class WeightChip(val value: Int?, val label: String)
