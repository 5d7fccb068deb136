package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An area of interest: a group of sites whose beacons share one major. */
@Entity(tableName = "areas_of_interest")
data class AreaOfInterest(
    @PrimaryKey val id: Int,
    val beaconMajor: Int
)
