/*
 * Registers geofences for every site linked to each geofence-approach campaign that can still
 * notify: a daily campaign only when it has not notified today, and a once campaign only when no
 * notification time was ever recorded.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

internal suspend fun addCampaignSiteGeofences(manager: NotifyManager) {
    for (campaign in manager.notifyOperation.findGeofenceApproachCampaigns()) {
        when (campaign.repeatability) {
            NotifyRepeatability.daily -> {
                if (!manager.notifyOperation.wasNotifiedToday(campaign.id)) {
                    for (site in manager.notifyOperation.findSitesContaining(campaign.id)) {
                        manager.addGeofence(campaign, site)
                    }
                }
            }
            NotifyRepeatability.once -> {
                // A null last-notified time means this campaign has never notified, so a once
                // campaign still qualifies.
                if (manager.notifyOperation.getLastNotifiedTime(campaign.id) == null) {
                    for (site in manager.notifyOperation.findSitesContaining(campaign.id)) {
                        manager.addGeofence(campaign, site)
                    }
                }
            }
        }
    }
}
