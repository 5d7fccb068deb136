/*
 * A Room row for trigger_events that records when a campaign last fired. Inserting with id 0 lets
 * Room assign the key.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.Instant

@Entity(tableName = "trigger_events")
data class TriggerEvent(
    @JvmField @PrimaryKey(autoGenerate = true) val id: Int,
    @JvmField val campaignId: Int,
    @JvmField val lastTriggeredAt: Instant
)
