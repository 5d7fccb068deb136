/*
 * Stores notify analytics events locally and schedules a background upload of them through
 * WorkManager. logEvent writes each event on an IO coroutine and only then enqueues the sync
 * worker, so the sync is always scheduled after the event is stored. buildAnalyticsParams produces
 * the string map of optional site and beacon attributes.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.analytics.AnalyticsSyncWorker
import com.radiusnetworks.flybuy.sdk.notify.data.events.EventStore
import com.radiusnetworks.flybuy.sdk.notify.data.events.EventUploader
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Used as both the unique work name and the tag of the sync request.
 */
private const val FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK: String =
    "FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK"

private const val SITE_ID: String =
    "site_id"

private const val BEACON_MAJOR: String =
    "beacon_major"

private const val BEACON_MINOR: String =
    "beacon_minor"

internal class NotifyAnalyticsOperation(
    val localEventsRepository: EventStore, val remoteEventsRepository: EventUploader
) {

    internal fun enqueueAnalyticsSync() {
        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val workRequest: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(AnalyticsSyncWorker::class.java)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30,
                    TimeUnit.SECONDS
                )
                .addTag(FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK)
                .build()

        // REPLACE cancels any pending or running sync under this name, so a burst of events keeps
        // restarting the 10-second delay and ends in a single upload. Failed runs retry after 30
        // s, 60 s, 120 s and so on, and only once the network is connected.
        WorkManager.getInstance(NotifyManager.getInstance().applicationContext).enqueueUniqueWork(
            FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK,
            ExistingWorkPolicy.REPLACE,
            workRequest
        )
    }

    fun logEvent(event: Event) {
        CoroutineScope(Dispatchers.IO).launch {
            localEventsRepository.insert(event)
            enqueueAnalyticsSync()
        }
    }

    /**
     * Null arguments are left out. For example, siteId "7", beaconMajor 3 and beaconMinor null
     * give {site_id=7, beacon_major=3}.
     */
    fun buildAnalyticsParams(
        siteId: String?, beaconMajor: Int?, beaconMinor: Int?
    ): MutableMap<String, String> = mutableMapOf<String, String>().apply {
        siteId?.let { put(SITE_ID, it) }
        beaconMajor?.let { put(BEACON_MAJOR, it.toString()) }
        beaconMinor?.let { put(BEACON_MINOR, it.toString()) }
    }

}
