/*
 * A Room row for the notify_events table, keyed by guid. The name, occurredAt and params fields
 * are stored through the database's type converters.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.radiusnetworks.flybuy.sdk.notify.model.NotificationEventType
import org.threeten.bp.OffsetDateTime

@Entity(
    tableName = "notify_events",
)
internal data class Event(
    @PrimaryKey val guid: String?,
    val name: NotificationEventType,
    val occurredAt: OffsetDateTime?,
    val campaignId: Int,
    val params: Map<String, String>?
)
