package com.radiusnetworks.flybuy.api.model

import java.util.UUID

/** The app's FlyBuy configuration, as the server sends it. */
data class AppConfig(
    val beaconUUID: UUID?,
    val analyticsEventLimit: Int?,
    val defaultGeofenceRadiusMeters: Int?
)
