package com.syvavan.adhdo.quest

import android.content.Context
import android.content.SharedPreferences

/**
 * Local user-tunable quest notification config, stored in a small SharedPreferences file.
 */
class QuestSettings(ctx: Context) {

    private val prefs: SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Defaults to false, so the poll worker does nothing until the user opts in.
     */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    /** Hours between polls; stored values are clamped to 1..24. */
    var intervalHours: Int
        get() = prefs.getInt(KEY_INTERVAL_HOURS, 4)
        set(value) = prefs.edit().putInt(KEY_INTERVAL_HOURS, value.coerceIn(1, 24)).apply()

    /**
     * Every entry in ALLOWED_INTERVALS lies inside the 1..24 clamp, and the default of 4 is one of
     * them.
     */
    companion object {
        private const val PREFS = "adhdo_quest_settings"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_INTERVAL_HOURS = "interval_hours"

        /** Interval choices offered to the user, in hours. */
        val ALLOWED_INTERVALS: List<Int> = listOf(1, 2, 4, 8, 12)
    }
}
