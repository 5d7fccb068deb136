/*
 * Enqueues SyncWorker as unique periodic WorkManager work that repeats every 12 hours and runs
 * only while a network is connected; onBootCompleted just calls schedule.
 */
package com.radiusnetworks.flybuy.sdk.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** Schedules SyncWorker, which keeps the app config fresh, every 12 hours. */
class SyncManager internal constructor(private val applicationContext: Context) {

    fun onBootCompleted() {
        schedule()
    }

    internal fun schedule() {
        val request = PeriodicWorkRequest.Builder(SyncWorker::class.java, 12, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag("FLYBUY_SYNC_WORK")
            .build()
        // KEEP leaves work that is already queued untouched, so calling schedule again neither
        // duplicates it nor restarts its 12-hour period.
        WorkManager.getInstance(applicationContext)
            .enqueueUniquePeriodicWork("FLYBUY_SYNC_WORK", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
