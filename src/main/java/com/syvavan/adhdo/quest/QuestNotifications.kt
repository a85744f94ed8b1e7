/*
 * Builds one notification per quest offer: tapping it opens MainActivity, and its two buttons send
 * broadcasts to QuestActionReceiver carrying the quest id. post calls ensureChannel before
 * notifying, so the channel exists however the first post is reached. post and dismiss both use
 * NOTIFICATION_ID, so dismiss clears whichever quest is currently shown.
 */
package com.syvavan.adhdo.quest

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.syvavan.adhdo.MainActivity
import com.syvavan.adhdo.net.Quest

/**
 * Posts a quest notification with inline Accept / Decline action buttons.
 * Notification ID is constant so successive quests overwrite each other instead
 * of stacking up in the shade.
 */
object QuestNotifications {

    const val CHANNEL_ID = "adhdo_quests"
    const val NOTIFICATION_ID = 1001

    fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when none exists under CHANNEL_ID, so repeated posts reuse
        // it.
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Quests",
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            channel.description = "Periodic quest nudges — two quick wins served up every few hours."
            nm.createNotificationChannel(channel)
        }
    }

    fun post(ctx: Context, quest: Quest) {
        // A quest without an id posts nothing, because the buttons need the id to tell the
        // receiver which quest to accept or decline.
        val questId = quest.questId ?: return
        ensureChannel(ctx)
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val openIntent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request codes 0, 1 and 2 keep the three PendingIntents apart, and FLAG_UPDATE_CURRENT
        // makes each new post update the extras in place so the buttons carry the newest quest id.
        val openPending = PendingIntent.getActivity(
            ctx, 0, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val acceptPending = PendingIntent.getBroadcast(
            ctx, 1,
            Intent(ctx, QuestActionReceiver::class.java).apply {
                action = QuestActionReceiver.ACTION_ACCEPT
                putExtra(QuestActionReceiver.EXTRA_QUEST_ID, questId)
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val declinePending = PendingIntent.getBroadcast(
            ctx, 2,
            Intent(ctx, QuestActionReceiver::class.java).apply {
                action = QuestActionReceiver.ACTION_DECLINE
                putExtra(QuestActionReceiver.EXTRA_QUEST_ID, questId)
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // Tasks titled "Dishes" and "Email" give the collapsed text "Dishes + Email"; the expanded
        // view uses longBody instead.
        val body = quest.tasks.joinToString(" + ") { it.title }
        val notif = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Quest available — two quick wins")
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(longBody(quest)))
            .setContentIntent(openPending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .addAction(
                android.R.drawable.checkbox_on_background,
                "Accept Quest",
                acceptPending,
            )
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                "Deny Quest",
                declinePending,
            )
            .build()
        nm.notify(NOTIFICATION_ID, notif)
    }

    /**
     * Each task gives one line, so weight 2, energy "low" and title "Dishes" give "• [2❘ low]
     * Dishes". The bonus line follows after a blank line.
     */
    private fun longBody(quest: Quest): String =
        quest.tasks.joinToString("\n") { "• [${it.weight}❘ ${it.energy}] ${it.title}" } +
            "\n\nFinish both within 24h for +10 SHELL bonus."

    /**
     * QuestActionReceiver calls this after its API call, whether that call succeeded or failed.
     */
    fun dismiss(ctx: Context) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(NOTIFICATION_ID)
    }
}
