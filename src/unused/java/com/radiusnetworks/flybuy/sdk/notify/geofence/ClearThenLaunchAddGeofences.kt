package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Clears the current geofences for the notify location and then
 * launches the creation of the geofences for the
 * provided list of sites
 */
internal class ClearThenLaunchAddGeofences(
    private val callback: (SdkError?) -> Unit,
    private val manager: NotifyManager,
    private val sites: List<Site>,
    private val info: NotificationInfo
) : (SdkError?) -> Unit {
    override fun invoke(e: SdkError?) {
        // An error from the preceding step is passed on, and nothing is cleared or added.
        if (e != null) {
            callback.invoke(e)
            return
        }
        // Clearing first means the new set replaces the old geofences rather than adding to them.
        manager.clear { error: SdkError? ->
            if (error != null) {
                callback.invoke(error)
            } else {
                // addSiteGeofences suspends, so it needs a coroutine. The callback is invoked from
                // that IO coroutine, not from the caller's thread.
                CoroutineScope(Dispatchers.IO).launch {
                    addSiteGeofences(sites, callback, manager, info)
                }
            }
        }
    }
}
