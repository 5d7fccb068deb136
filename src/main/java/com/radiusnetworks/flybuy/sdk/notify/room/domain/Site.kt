/*
 * A Room row for the sites table. campaignIds holds campaign ids in a single converted column.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sites")
data class Site(
    @PrimaryKey val id: Int,
    val distanceMeters: Float,
    val latitude: String,
    val longitude: String,
    val campaignIds: List<Int>,
    val beaconMinor: Int?
)
