package com.syvavan.adhdo.quest

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.syvavan.adhdo.AdhdoApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Handles the Accept / Decline actions on the quest notification.
 * On accept → accept the quest via the API, dismiss notification.
 * On decline → decline the quest via the API, dismiss notification.
 *
 * Uses goAsync so the receiver stays alive until the call completes.
 */
class QuestActionReceiver : BroadcastReceiver() {

    /**
     * Returns before goAsync when the app, quest id or action is missing, so no pending result is
     * ever left unfinished.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext as? AdhdoApp ?: return
        val questId = intent.getStringExtra(EXTRA_QUEST_ID) ?: return
        val action = intent.action ?: return

        // goAsync keeps the broadcast alive past onReceive; finish must run exactly once, which
        // the finally block ensures even when the API call throws.
        val result = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                when (action) {
                    ACTION_ACCEPT -> app.api.acceptQuest(questId)
                    ACTION_DECLINE -> app.api.declineQuest(questId)
                }
            } catch (e: Throwable) {
                Log.w(TAG, "quest action $action failed", e)
            } finally {
                // Dismissed whether or not the call succeeded, so a failed tap cannot be retried
                // from this notification.
                QuestNotifications.dismiss(context)
                result.finish()
            }
        }
    }

    companion object {
        const val ACTION_ACCEPT = "com.syvavan.adhdo.quest.ACCEPT"
        const val ACTION_DECLINE = "com.syvavan.adhdo.quest.DECLINE"
        const val EXTRA_QUEST_ID = "quest_id"
        private const val TAG = "QuestActionReceiver"
    }
}
