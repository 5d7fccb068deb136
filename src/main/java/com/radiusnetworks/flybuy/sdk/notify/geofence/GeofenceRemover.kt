/*
 * Works as a chained callback that is invoked with the outcome of an earlier step. If that step
 * failed, it forwards the error unchanged. Otherwise, it asks the geofencing client to remove the
 * geofences tied to the geofence pending intent, then reports success as null, or failure as an
 * SdkError, to the wrapped callback.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

/**
 * Removes the geofences registered with the geofence pending intent,
 * unless an error was passed in, then reports the result to the callback
 */
internal class GeofenceRemover(
    private val callback: (SdkError?) -> Unit,
    private val manager: NotifyManager
) : (SdkError?) -> Unit {
    override operator fun invoke(e: SdkError?) {
        if (e == null) {
            val geofencePendingIntent = manager.applicationContext.createGeofencePendingIntent(
                null, null
            )
            val geofencingClient =
                LocationServices.getGeofencingClient(manager.applicationContext)
            // Both listeners call the wrapped callback, so it is invoked once, when the removal
            // task completes.
            geofencingClient.removeGeofences(geofencePendingIntent).run {
                addOnSuccessListener {
                    logd(false, "Geofences removed")
                    callback(null)
                }
                addOnFailureListener { exception ->
                    loge(false, exception)
                    callback(exception.toSdkError())
                }
            }
        } else {
            // An earlier error skips removal entirely and is passed through as is.
            callback(e)
        }
    }
}
