package com.radiusnetworks.flybuy.api.model

/** The Notify sites near a point, as the FlyBuy server sends them. */
data class NotifySitesResponse(val data: List<NotifySite>?)

data class NotifySite(
    val id: Int,
    val distanceMeters: String,
    val latitude: String,
    val longitude: String,
    val campaignIds: List<Int>,
    val beaconMinor: Int?
)
