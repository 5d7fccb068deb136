package com.radiusnetworks.flybuy.sdk.data.beacons

import java.util.UUID

/** What a beacon advertises: its UUID, major and minor, and its measured power at 1 m. */
data class BeaconIdentifiers(val uuid: UUID, val major: Int, val minor: Int, val measuredPower: Byte)
