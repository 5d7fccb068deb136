package com.radiusnetworks.flybuy.sdk.notify

import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent
import com.radiusnetworks.flybuy.sdk.notify.model.ContentNotification
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import org.threeten.bp.LocalDate

/** Campaigns as the Notify store holds them; by default active from yesterday to tomorrow. */
fun campaign(
    id: Int,
    targetingType: NotifyCampaignTargetingType = NotifyCampaignTargetingType.beacon_site,
    repeatability: NotifyRepeatability = NotifyRepeatability.daily,
    startDay: LocalDate = LocalDate.now().minusDays(1),
    endDay: LocalDate = LocalDate.now().plusDays(1),
    interestAreaId: Int? = null,
    geofenceRadiusMeters: Int? = null,
    deferOnPickup: Boolean = false,
    title: String = "Campaign $id"
) = Campaign(
    id, interestAreaId, targetingType, startDay.toString(), endDay.toString(), repeatability,
    geofenceRadiusMeters, CampaignContent(ContentNotification(title, "Body of $id"), null, null),
    deferOnPickup, false
)
