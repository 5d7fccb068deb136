/*
 * Enumerates notify failure kinds, each with a readable description.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.error

import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

internal enum class NotifyErrorType (val description: String) {
    NOT_ENABLED("Notify Campaigns are not enabled. Check your Flybuy project config."),
    /**
     * The template is evaluated once, when the enum is initialized, so the message keeps the
     * maxSites value read at that time.
     */
    REACHED_THE_MAXIMUM_NUMBER_OF_SITES(
        "Too many sites. No more than ${NotifyManager.getInstance().maxSites} allowed."
    ),
    NO_LOCATION_PERMISSION("Insufficient permission for geofence."),
    LOCATION_UNAVAILABLE("Location is unavailable.")
}
