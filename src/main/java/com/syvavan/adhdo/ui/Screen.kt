package com.syvavan.adhdo.ui

/**
 * Навигационные маршруты приложения.
 */
sealed class Screen(val route: String) {
    data object Setup : Screen("setup")
    data object Shell : Screen("shell")

    data object TaskList : Screen("tasks")
    data object Dump : Screen("dump")
    data object Snapshot : Screen("snapshot")
    data object IdeaList : Screen("ideas")
    data object Settings : Screen("settings")

    /**
     * Детальная карточка задачи. Маршрут параметризуется id, поэтому route
     * задан шаблоном, а конкретный route строится через [build].
     */
    data object TaskDetail : Screen("task/{id}") {
        /**
         * id is inserted as is, so the result matches the task/{id} pattern only while id holds no
         * '/'.
         */
        fun build(id: String): String = "task/$id"
    }
}
