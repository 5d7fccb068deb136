/*
 * Uploads locally stored notify events to the FlyBuy API in chunks and deletes each chunk from the
 * Room database once the server accepts it. setErrorListener starts the whole upload on an IO
 * coroutine and reports the outcome to the given listener. Each chunk goes through uploadChunk,
 * which turns the callback-based executeApi into a suspend call, so chunks are sent one after
 * another.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.events

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.api.model.NotifyEvent
import com.radiusnetworks.flybuy.api.model.NotifyEventData
import com.radiusnetworks.flybuy.api.network.common.ApiEmptyResponse
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class NotifyEventSynchronizer(val context: Context) : EventUploader {
    override fun setErrorListener(listener: ((SdkError?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val database = NotifyDatabase.getInstance(context)
            val events = database.eventDao().getAll()
            val notifyManager = NotifyManager.getInstance()
            // The chunk size is the config's analyticsEventLimit, or 20 when the config or the
            // limit is null. For example, 45 events with a limit of 20 give chunks of 20, 20 and
            // 5.
            val chunkSize = notifyManager.config?.analyticsEventLimit ?: 20

            // Uploading stops at the first chunk that fails; that error is reported.
            var uploadError: SdkError? = null
            for (eventChunk in events.chunked(chunkSize)) {
                val error = uploadChunk(eventChunk)
                if (error != null) {
                    uploadError = error
                    break
                }
            }

            // The listener gets null when every chunk succeeded or there were no events. It is
            // called on the IO coroutine, not the main thread.
            listener?.invoke(uploadError)
        }
    }

    /**
     * Suspends until executeApi's last callback resumes it with that callback's error value, which
     * is null on success.
     */
    private suspend fun uploadChunk(events: List<Event>): SdkError? = suspendCoroutine { continuation ->
        val appInstanceId = FlyBuyCore.appInstanceID
        // Every event in the chunk is tagged with the same app instance ID. The name's name string
        // and occurredAt's toString form are sent.
        val eventData = NotifyEventData(
            appInstanceId.toString(),
            events.map { event ->
                NotifyEvent(
                    event.guid,
                    event.name.name,
                    event.occurredAt.toString(),
                    event.campaignId,
                    event.params
                )
            }
        )
        CoroutineScope(Dispatchers.IO).launch {
            executeApi(
                context,
                {
                    FlyBuyApi.notifyEvent(eventData)
                },
                {},
                { response: ApiResponse<*> ->
                    // Uploaded events are removed from the local store once accepted.
                    if (response is ApiSuccessResponse || response is ApiEmptyResponse) {
                        // runBlocking lets the DAO deletes run inside this plain callback and
                        // holds it until every row in the chunk is removed.
                        runBlocking {
                            val eventDao = NotifyDatabase.getInstance(context).eventDao()
                            events.forEach { event ->
                                eventDao.deleteById(event.guid)
                            }
                        }
                    }
                },
            ) { _, error ->
                continuation.resume(error)
            }
        }
    }
}
