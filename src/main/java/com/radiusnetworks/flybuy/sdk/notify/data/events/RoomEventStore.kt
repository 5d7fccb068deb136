/*
 * Persists each notify event by passing it directly to the event DAO of the supplied Room
 * database, on the caller's thread.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.events

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event

internal class RoomEventStore(private val database: NotifyDatabase) : EventStore {
    override fun insert(event: Event) {
        database.eventDao().insert(event)
    }
}
