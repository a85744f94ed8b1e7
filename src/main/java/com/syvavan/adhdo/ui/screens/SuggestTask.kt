package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState

import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.SuggestResolved
import com.syvavan.adhdo.net.Task

/**
 * Same forwarding as suggestTaskAgain but with the final flag false; both must keep identical
 * parameter order.
 */
internal suspend fun suggestTask(
    suggestLoading: MutableState<Boolean>,
    suggestError: MutableState<String?>,
    suggestMode: MutableState<String?>,
    app: AdhdoApp,
    suggested: MutableState<Task?>,
    suggestedResolved: MutableState<SuggestResolved?>,
) = loadSuggest(suggestLoading, suggestError, suggestMode, app, suggested, suggestedResolved, false)
