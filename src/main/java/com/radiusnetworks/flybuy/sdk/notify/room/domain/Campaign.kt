/*
 * A Room row for the campaigns table, keyed by id. Its columns follow the version 3 schema that
 * the two migrations build, so changing a field needs a matching migration.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent

/**
 * Room stores the two Boolean flags as INTEGER 0 or 1. isDeferred is the only mutable field.
 */
@Entity(tableName = "campaigns")
data class Campaign(
    @PrimaryKey val id: Int,
    val interestAreaId: Int?,
    val targetingType: NotifyCampaignTargetingType,
    val startDay: String,
    val endDay: String,
    val repeatability: NotifyRepeatability,
    val geofenceRadiusMeters: Int?,
    val content: CampaignContent,
    val deferOnPickup : Boolean,
    var isDeferred : Boolean
)
