package com.syvavan.adhdo.ui.screens

/** Куда классифицировать дамп: wire — передаваемое значение, label — подпись. */
enum class DumpIntent(val wire: String, val label: String) {
    /**
     * Changing wire changes the transmitted value; label only changes the shown text.
     */
    TASK("task", "Task"),
    IDEA("idea", "Idea"),
}
