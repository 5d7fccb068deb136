package com.radiusnetworks.flybuy.api.model

/** A Notify campaign as the FlyBuy server sends it. */
data class NotifyCampaign(
    val id: Int,
    val interestAreaId: Int?,
    val targetingType: NotifyCampaignTargetingType,
    val startDay: String,
    val endDay: String,
    val repeatability: NotifyRepeatability,
    val geofenceRadiusMeters: Int?,
    val content: NotifyCampaignContent,
    val deferOnPickup: Boolean
)

data class NotifyCampaignContent(
    val notification: NotifyCampaignNotification,
    val deepLinkUrl: String?,
    /** JSON text; a map is expected. */
    val metadata: String?
)

data class NotifyCampaignNotification(val title: String?, val body: String?)

/** The campaigns, their interest areas and how long to wait before asking again. */
data class NotifyCampaignsResponse(
    val data: List<NotifyCampaign>?,
    val included: NotifyCampaignsIncluded?,
    val minSyncIntervalSeconds: Long
)

data class NotifyCampaignsIncluded(val interestAreas: List<NotifyInterestArea>?)

data class NotifyInterestArea(val id: Int, val beaconMajor: Int)
