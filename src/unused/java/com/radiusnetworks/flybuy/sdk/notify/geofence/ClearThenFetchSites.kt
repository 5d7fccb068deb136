/*
 * Runs as an error callback that chains three steps. If the preceding step reported an error, that
 * error is forwarded. Otherwise geofences are cleared, sites in the region are fetched, and
 * geofences are created for them. The callback receives (null, error) when clearing or creating
 * fails, (sites, null) on success, and (null, null) when the fetch returns no list.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

/**
 * Clears the current geofences for the notify location,
 * then fetches the sites for the given geofence region
 * and creates the geofences for that list of sites
 */
internal class ClearThenFetchSites(
    private val callback: (List<Site>?, SdkError?) -> Unit,
    private val manager: NotifyManager,
    private val region: CircularRegion,
    private val info: NotificationInfo
) : (SdkError?) -> Unit {
    override fun invoke(e: SdkError?) {
        if (e != null) {
            callback.invoke(null, e)
            return
        }
        manager.clear { notificationError: SdkError? ->
            if (notificationError != null) {
                callback.invoke(null, notificationError)
            } else {
                // Only the first page is requested, with a size of manager.maxSites, so sites
                // beyond that count get no geofence.
                FlyBuyCore.sites.fetch(
                    region = region,
                    page = 1,
                    perPage = manager.maxSites
                ) { sites: List<Site>?, sitesError: SdkError? ->
                    if (sitesError != null) {
                        // A fetch error passes on whatever sites came with it, whereas the other
                        // error paths send null.
                        callback.invoke(sites, sitesError)
                    } else if (sites == null) {
                        // No sites returned
                        callback.invoke(sites, null)
                    } else {
                        manager.createForSites(sites, info) { error: SdkError? ->
                            if (error != null) {
                                callback.invoke(null, error)
                            } else {
                                callback.invoke(sites, null)
                            }
                        }
                    }
                }
            }
        }
    }
}
