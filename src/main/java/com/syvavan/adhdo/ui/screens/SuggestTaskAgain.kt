/*
 * Forwards this screen's state holders and app to loadSuggest with the final flag true, the only
 * difference from suggestTask.
 */
package com.syvavan.adhdo.ui.screens

import androidx.compose.runtime.MutableState

import com.syvavan.adhdo.AdhdoApp
import com.syvavan.adhdo.net.SuggestResolved
import com.syvavan.adhdo.net.Task

/**
 * The expression body returns whatever loadSuggest returns.
 */
internal suspend fun suggestTaskAgain(
    suggestLoading: MutableState<Boolean>,
    suggestError: MutableState<String?>,
    suggestMode: MutableState<String?>,
    app: AdhdoApp,
    suggested: MutableState<Task?>,
    suggestedResolved: MutableState<SuggestResolved?>,
) = loadSuggest(suggestLoading, suggestError, suggestMode, app, suggested, suggestedResolved, true)
