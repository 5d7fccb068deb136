/*
 * Runs a WorkManager config sync that starts a config fetch only when one is needed and returns
 * failure if the fetch callback has flagged an error.
 */
package com.radiusnetworks.flybuy.sdk.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.util.needConfigSync
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SyncWorker(
  private val appContext: Context,
  workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
  /**
   * Returns success at once when needConfigSync reports that no sync is needed, so no fetch
   * starts.
   */
  override suspend fun doWork(): Result = coroutineScope {
    if (!appContext.needConfigSync())
      return@coroutineScope Result.success()

    var fetchFailed = false
    val asyncFetch = async {
      // The callback sets the flag that decides between failure and success.
      FlyBuyCore.config.fetch { _, sdkError ->
        if (sdkError != null && appContext.needConfigSync()) {
          // An error counts only if a sync is still needed when the callback runs.
          fetchFailed = true
        }
      }
    }
    asyncFetch.await()
    if (fetchFailed) Result.failure() else Result.success()
  }
}
