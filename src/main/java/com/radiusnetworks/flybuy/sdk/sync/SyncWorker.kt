package com.radiusnetworks.flybuy.sdk.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.util.needConfigSync
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SyncWorker(
  private val appContext: Context,
  workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
  override suspend fun doWork(): Result = coroutineScope {
    // With no sync needed, the work succeeds without fetching.
    if (!appContext.needConfigSync())
      return@coroutineScope Result.success()

    val configAvailableInStorage = Ref.BooleanRef()
    val asyncFetch = async {
      // The callback sets the flag that decides between failure and success.
      FlyBuyCore.config.fetch { _, sdkError ->
        if (sdkError != null && this@SyncWorker.appContext.needConfigSync()) {
          // Set only when the fetch reports an error and a config sync is still needed, which
          // turns the result into failure.
          configAvailableInStorage.element = true
        }
      }
    }
    asyncFetch.await()
    // Any outcome other than the flag is success.
    val result = if (configAvailableInStorage.element) Result.failure() else Result.success()
    result
  }
}
