/*
 * Helpers for geofence setup: building the broadcast PendingIntent that geofence events are
 * delivered through, mapping GeofenceStatusCodes to localized messages, and reporting a missing
 * location permission through a callback. The intent carries the site id and the notification
 * info, serialized as JSON, as extras.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.R
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions

internal fun Context.createGeofencePendingIntent(
    siteId: String?,
    info: NotificationInfo?
): PendingIntent {
    val intent = Intent(this, GeofenceBroadcastReceiver::class.java)
    intent.action = "com.radiusnetworks.flybuy.sdk.notify.ACTION_GEOFENCE_EVENT"
    // A null siteId or info leaves that extra out of the intent rather than storing a null.
    siteId?.let { id -> intent.putExtra("extra_notify_site_id", id) }
    info?.let { notificationInfo ->
        intent.putExtra(
            "EXTRA_NOTIFICATION_INFO",
            Gson().toJson(notificationInfo)
        )
    }
    // Geofence intents must be mutable on Android 12+
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }
    // Request code 0 with a fixed action and component means every call resolves to the same
    // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the ones from this call.
    return PendingIntent.getBroadcast(this, 0, intent, flags)
}

internal fun getGeofenceErrorMessage(context: Context, errorCode: Int?): String {
    return context.resources.run {
        // A null code, or any code other than the three listed, falls through to the unknown-error
        // message.
        when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> {
                getString(R.string.error_flybuy_geofence_not_available)
            }
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> {
                getString(R.string.error_flybuy_geofence_too_many_geofences)
            }
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> {
                getString(R.string.error_flybuy_geofence_too_many_pending_intents)
            }
            else -> {
                getString(R.string.error_flybuy_unknown_geofence_error)
            }
        }
    }
}

internal fun checkLocationPermission(
    manager: NotifyManager,
    callback: (SdkError?) -> Unit
) {
    // The callback runs synchronously and exactly once: a NotifyError when fine or background
    // location permission is missing, and null when both are granted.
    callback(
        if (!manager.applicationContext.hasFineAndBackgroundLocationPermissions()) {
            NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION)
        } else {
            null
        }
    )
}
