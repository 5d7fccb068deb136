package com.radiusnetworks.flybuy.sdk.notify.model

import java.util.UUID

/**
 * Minor defaults to null, so it may be omitted; major must be passed explicitly.
 */
data class NotifyBeaconRegion(
    val campaignId: Int, // ID of the campaign associated with this region
    val uuid: UUID, // UUID of the beacon
    val major: Int?, // Major of the beacon
    val minor: Int? = null, // Minor of the beacon
)
