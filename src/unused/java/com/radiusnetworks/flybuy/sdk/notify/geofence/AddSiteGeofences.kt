/*
 * Registers one enter-transition geofence per site with the Play Services geofencing client, one
 * site at a time. Each add is wrapped in suspendCoroutine, so the loop waits until a success or
 * failure listener resumes it with an exception or null. Sites without geofence data are skipped.
 * On the first failure, errorCallback receives the error, the manager's geofences are cleared, and
 * the function returns. Otherwise errorCallback receives null after the last site.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import kotlin.coroutines.suspendCoroutine

internal suspend fun addSiteGeofences(
    sites: List<Site>,
    errorCallback: (SdkError?) -> Unit,
    manager: NotifyManager,
    info: NotificationInfo
) {
    sites.forEach { site ->
        val geofence = site.geofence ?: return@forEach
        // The site id becomes the geofence request id and the siteId extra, so both identify the
        // same site.
        val id: Int = site.id
        val error = suspendCoroutine<Exception?> { continuation ->
            manager.logd(
                false,
                "Adding geofence for site $id: lat=${geofence.latitude}, long=${geofence.longitude}, rad=${geofence.radius}"
            )
            val androidGeofence = Geofence.Builder()
                .setRequestId(id.toString())
                .setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build()
            val request = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(androidGeofence)
                .build()
            val intent = manager.applicationContext.createGeofencePendingIntent(
                siteId = id.toString(),
                info = info
            )
            val geofencingClient = LocationServices.getGeofencingClient(manager.applicationContext)
            val task = geofencingClient.addGeofences(request, intent)
            task.addOnSuccessListener(
                GeofenceAddSuccessListener(
                    task = task,
                    request = androidGeofence,
                    continuation = continuation
                )
            )
            task.addOnFailureListener(
                GeofenceAddFailureListener(task = task, continuation = continuation)
            )
        }
        if (error != null) {
            errorCallback(error.toSdkError())
            // The result of clearing is ignored through the no-op handler, because the error has
            // already been reported.
            manager.clear(NoOpErrorHandler.instance)
            return
        }
    }
    // Null is also sent when the list is empty or every site lacked a geofence.
    errorCallback(null)
}
