package com.syvavan.adhdo.quest

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.syvavan.adhdo.AdhdoApp
import java.util.concurrent.TimeUnit

/**
 * Background worker that asks the backend for a quest offer and pushes a
 * notification when one is available. Scheduled as a periodic WorkRequest with
 * the user's chosen interval. Respects [QuestSettings.enabled] — if disabled
 * the worker still runs but quickly short-circuits.
 */
class QuestPollWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    /**
     * Every path returns success, so WorkManager never retries a run; a failed or empty offer just
     * waits for the next period.
     */
    override suspend fun doWork(): Result {
        val app = applicationContext as? AdhdoApp ?: return Result.success()

        val settings = QuestSettings(applicationContext)
        if (!settings.enabled) {
            Log.d(TAG, "quest poll fired but enabled=false; no-op")
            return Result.success()
        }

        if (!app.tokenStore.signedIn()) {
            Log.d(TAG, "quest poll fired but not signed in; no-op")
            return Result.success()
        }

        // A thrown error and a null response are both treated as no offer.
        val resp = try {
            app.api.offerQuest()
        } catch (e: Throwable) {
            Log.w(TAG, "offer call failed", e)
            return Result.success()
        } ?: return Result.success()

        // Posting needs an id for the action buttons and at least one task for the text.
        if (resp.questId.isNullOrBlank() || resp.tasks.isEmpty()) {
            // Missing id or tasks — nothing to offer right now
            Log.d(TAG, "no quest available (${resp.reason ?: "no reason"})")
            return Result.success()
        }

        QuestNotifications.post(applicationContext, resp)
        return Result.success()
    }

    companion object {
        private const val TAG = "QuestPollWorker"
        const val WORK_NAME = "adhdo.quest_poll"

        /** Schedule (or reschedule) the periodic worker with the given interval. */
        fun schedule(ctx: Context, hours: Int) {
            // Clamped to 1..24 hours, e.g. 0 becomes 1 and 48 becomes 24.
            val safe = hours.coerceIn(1, 24)
            val req = PeriodicWorkRequest.Builder(QuestPollWorker::class.java, safe.toLong(), TimeUnit.HOURS)
                .build()
            // UPDATE keeps the existing unique work and applies the new interval, so repeated
            // calls never leave two poll chains running.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                req,
            )
            Log.i(TAG, "scheduled quest poll every ${safe}h")
        }

        /** One poll now, beside the periodic ones. */
        fun runOnce(ctx: Context) {
            WorkManager.getInstance(ctx).enqueue(OneTimeWorkRequest.from(QuestPollWorker::class.java))
        }

        /** Stop polling. */
        fun cancel(ctx: Context) {
            WorkManager.getInstance(ctx).cancelUniqueWork(WORK_NAME)
            Log.i(TAG, "cancelled quest poll")
        }
    }
}
