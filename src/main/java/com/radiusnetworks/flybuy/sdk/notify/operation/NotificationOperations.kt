/*
 * Gives notification logic blocking queries over the local campaign and site stores. Each query
 * wraps a suspending store call in runBlocking, so the calling thread waits until the store
 * answers. Campaign lists are read whole and filtered in memory by active state, targeting type
 * and last-notified time. The single-purpose operation classes reach the stores through this
 * object's public properties.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.data.areaofinterest.AreaOfInterestStore
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.CampaignFetcher
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.CampaignStore
import com.radiusnetworks.flybuy.sdk.notify.data.sites.SiteLocator
import com.radiusnetworks.flybuy.sdk.notify.data.sites.SiteStore
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.isActive
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import com.radiusnetworks.flybuy.sdk.util.isToday
import kotlinx.coroutines.runBlocking
import org.threeten.bp.Instant

class NotificationOperations(
    val localCampaignsRepository: CampaignStore,
    val localSitesRepository: SiteStore,
    val localAreaOfInterestRepository: AreaOfInterestStore,
    val remoteCampaignsRepository: CampaignFetcher,
    val remoteSitesRepository: SiteLocator
) {

    /**
     * Keeps only active campaigns aimed at geofence approach; beacon campaigns are handled by
     * findCampaignsToNotify.
     */
    fun findGeofenceApproachCampaigns(): List<Campaign> {
        return runBlocking { localCampaignsRepository.getAll() }.filter {
            it.isActive() && it.targetingType == NotifyCampaignTargetingType.geofence_approach
        }
    }

    fun findCampaignsToNotify(): List<Campaign> {
        return runBlocking { localCampaignsRepository.getAll() }.filter {
            // "daily" campaigns may notify again on a new day, "once" campaigns only if never notified
            val notifiedToday = when (it.repeatability) {
                NotifyRepeatability.daily -> wasNotifiedToday(it.id)
                NotifyRepeatability.once -> getLastNotifiedTime(it.id) != null
            }
            val isBeaconType = it.targetingType == NotifyCampaignTargetingType.beacon_site
                    || it.targetingType == NotifyCampaignTargetingType.beacon_area_of_interest

            // Beacon site and beacon area-of-interest campaigns both qualify; geofence campaigns
            // never do here.
            it.isActive() && isBeaconType && !notifiedToday
        }
    }

    /**
     * Several sites can hold a campaign, so this may return many or none.
     */
    fun findSitesContaining(campaignId: Int): List<Site> =
        runBlocking { localSitesRepository.getAll() }.filter { it.campaignIds.contains(campaignId) }

    /**
     * A campaign with no last-notified time counts as not notified today.
     */
    fun wasNotifiedToday(campaignId: Int): Boolean {
        val lastNotified = runBlocking { localCampaignsRepository.getLastNotified(campaignId) }
        return lastNotified != null && lastNotified.isToday()
    }

    fun getCampaign(campaignId: Int): Campaign? {
        return runBlocking { localCampaignsRepository.findById(campaignId) }
    }

    /**
     * Null means the store holds no notification time for this campaign.
     */
    fun getLastNotifiedTime(campaignId: Int): Instant? {
        return runBlocking { localCampaignsRepository.getLastNotified(campaignId) }
    }
}
