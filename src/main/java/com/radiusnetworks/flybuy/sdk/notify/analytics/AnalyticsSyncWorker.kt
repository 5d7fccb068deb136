/*
 * Runs as a WorkManager job that suspends until the notify event repository reports through its
 * error listener, then turns that report into a work result.
 */
package com.radiusnetworks.flybuy.sdk.notify.analytics

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.coroutineScope

class AnalyticsSyncWorker(context: Context, workerParams: WorkerParameters):
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        return coroutineScope {
            // doWork stays suspended until the repository calls the listener set here.
            val error = suspendCoroutine<SdkError?> { continuation ->
                NotifyManager.getInstance().notifyEventOperation.remoteEventsRepository.setErrorListener { continuation.resume(it) }
            }
            // Negative and server-side (500+) error codes are not retried
            when (error?.code) {
                // A null error is a success, and codes 0 to 499, such as 404, ask WorkManager to
                // retry.
                null -> Result.success()
                in 500..Int.MAX_VALUE -> Result.failure()
                in Int.MIN_VALUE..-1 -> Result.failure()
                else -> Result.retry()
            }

        }
    }
}
