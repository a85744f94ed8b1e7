/*
 * Hosts the app's Compose UI in one activity and moves between screens with a navigation graph.
 * The first screen depends on whether the token store reports a signed-in session: the setup
 * screen if not, the dump screen if so. Screens get only callbacks that navigate or pop the back
 * stack, so none of them holds the nav controller. Signing in replaces setup with dump, and
 * signing out empties the back stack and returns to setup.
 */
package com.syvavan.adhdo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.syvavan.adhdo.ui.Screen
import com.syvavan.adhdo.ui.screens.DumpScreen
import com.syvavan.adhdo.ui.screens.IdeaListScreen
import com.syvavan.adhdo.ui.screens.SettingsScreen
import com.syvavan.adhdo.ui.screens.SetupScreen
import com.syvavan.adhdo.ui.screens.ShellScreen
import com.syvavan.adhdo.ui.screens.SnapshotScreen
import com.syvavan.adhdo.ui.screens.TaskDetailScreen
import com.syvavan.adhdo.ui.screens.TaskListScreen
import com.syvavan.adhdo.ui.theme.AdhdoTheme

class MainActivity : ComponentActivity() {

    /**
     * Lazy, so the cast runs on first use during composition rather than at construction, and it
     * throws if the application is not an AdhdoApp.
     */
    private val app by lazy { application as AdhdoApp }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AdhdoTheme {
                Root()
            }
        }
    }

    @Composable
    private fun Root() {
        val navController = rememberNavController()
        // The session flag is read from the token store once and kept across recompositions. The
        // sign-in and sign-out callbacks below set it, so the computed start destination stays in
        // line with the current session.
        val signedIn = remember { mutableStateOf(app.tokenStore.signedIn()) }
        val start = if (signedIn.value) Screen.Dump.route else Screen.Setup.route

        NavHost(navController = navController, startDestination = start) {
            composable(Screen.Setup.route) {
                SetupScreen(onSignedIn = {
                    signedIn.value = true
                    navController.navigate(Screen.Dump.route) {
                        // Setup is removed inclusively, so pressing back on the dump screen leaves
                        // the app instead of showing setup again.
                        popUpTo(Screen.Setup.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Dump.route) {
                // The dump screen links straight to every other screen except setup and ideas,
                // including a single task's detail.
                DumpScreen(
                    onOpenTasks = { navController.navigate(Screen.TaskList.route) },
                    onOpenShell = { navController.navigate(Screen.Shell.route) },
                    onOpenSnapshot = { navController.navigate(Screen.Snapshot.route) },
                    onOpenTask = { id -> navController.navigate(Screen.TaskDetail.build(id)) },
                    onOpenSettings = { navController.navigate(Screen.Settings.route) },
                )
            }
            composable(Screen.Settings.route) {
                SettingsScreen(
                    onBack = { navController.popBackStack() },
                    onSignedOut = {
                        signedIn.value = false
                        // Clear the whole back stack so the user can't navigate back after signing out.
                        navController.navigate(Screen.Setup.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    },
                )
            }
            // Both this screen and dump open task detail, and back from detail returns to
            // whichever one opened it.
            composable(Screen.TaskList.route) {
                TaskListScreen(
                    onBack = { navController.popBackStack() },
                    onOpenTask = { id -> navController.navigate(Screen.TaskDetail.build(id)) },
                    onOpenIdeas = { navController.navigate(Screen.IdeaList.route) },
                )
            }
            composable(Screen.IdeaList.route) {
                IdeaListScreen(onBack = { navController.popBackStack() })
            }
            // The "id" argument is read as a string, and if it is absent nothing is drawn for this
            // destination.
            composable(Screen.TaskDetail.route) { entry ->
                val id = entry.arguments?.getString("id") ?: return@composable
                TaskDetailScreen(taskId = id, onBack = { navController.popBackStack() })
            }
            composable(Screen.Shell.route) {
                ShellScreen(onBack = { navController.popBackStack() })
            }
            composable(Screen.Snapshot.route) {
                SnapshotScreen(onBack = { navController.popBackStack() })
            }
        }
    }
}
