package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

internal suspend fun addCampaignSiteGeofences(manager: NotifyManager) {
    for (campaign in manager.notifyOperation.getCampaigns()) {
        when (campaign.repeatability) {
            // Daily campaigns skip all their sites once any event is recorded today.
            NotifyRepeatability.daily -> {
                if (!manager.notifyOperation.hasEventToday(campaign.id)) {
                    for (site in manager.notifyOperation.getSites(campaign.id)) {
                        addCampaignSiteGeofence(manager, campaign, site)
                    }
                }
            }
            // Once campaigns skip all their sites if any event was ever recorded for the campaign.
            NotifyRepeatability.once -> {
                if (manager.notifyOperation.findEvent(campaign.id) == null) {
                    for (site in manager.notifyOperation.getSites(campaign.id)) {
                        addCampaignSiteGeofence(manager, campaign, site)
                    }
                }
            }
        }
    }
}
