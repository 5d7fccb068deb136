package com.radiusnetworks.flybuy.api.model

/** How a Notify campaign reaches the device. */
enum class NotifyCampaignTargetingType {
    geofence_approach,
    beacon_site,
    beacon_area_of_interest
}
