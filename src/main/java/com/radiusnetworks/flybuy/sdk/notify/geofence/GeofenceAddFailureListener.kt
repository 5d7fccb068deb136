/*
 * Logs a failed geofence add and resumes the waiting coroutine with the exception as a normal
 * value, so the awaiting caller receives the error instead of having it thrown.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.loge
import kotlin.coroutines.Continuation

internal class GeofenceAddFailureListener(
    private val task: Task<Void>,
    private val continuation: Continuation<Exception>
) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        task.loge(false, e)
        continuation.resumeWith(Result.success(e))
    }
}
