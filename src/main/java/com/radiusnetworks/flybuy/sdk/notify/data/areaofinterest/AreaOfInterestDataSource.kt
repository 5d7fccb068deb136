package com.radiusnetworks.flybuy.sdk.notify.data.areaofinterest

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest

/**
 * An [AreaOfInterestStore] implementation that interacts directly with the room database in order
 * to retrieve [AreaOfInterest] models.
 */
internal class AreaOfInterestDataSource(val db: NotifyDatabase) : AreaOfInterestStore {

    /**
     * Null means no area of interest with this id is stored.
     */
    override suspend fun findById(id: Int): AreaOfInterest? {
        return db.areaOfInterestDao().findById(id)
    }
}
