/*
 * Logs the request id of a geofence that was added and resumes the waiting coroutine with null, so
 * a null result tells the awaiting caller the add succeeded, while a non-null value carries an
 * error.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.Geofence
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.logd
import kotlin.coroutines.Continuation

internal class GeofenceAddSuccessListener(
    private val task: Task<Void>,
    private val geofence: Geofence,
    private val continuation: Continuation<Exception?>
) : OnSuccessListener<Void?> {
    override fun onSuccess(aVoid: Void?) {
        task.logd(false, "Geofence added: ${geofence.requestId}")
        continuation.resumeWith(Result.success(null))
    }
}
