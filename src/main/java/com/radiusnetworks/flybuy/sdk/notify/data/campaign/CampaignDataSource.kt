/*
 * Backs campaign storage with the Room database, keeping campaign rows in the campaign DAO and
 * each campaign's last notification time as trigger events keyed by campaign id. Clearing
 * campaigns and clearing trigger events are separate calls, so deleteAll leaves notification
 * history in place.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.campaign

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import org.threeten.bp.Instant

/**
 * A [CampaignStore] implementation that interacts directly with the room database in order to
 * retrieve [Campaign] models.
 */
internal class CampaignDataSource(private val db: NotifyDatabase) : CampaignStore {

    override suspend fun getLastNotified(id: Int): Instant? {
        // Reads only the first trigger event returned for the id, and gives null when there is
        // none.
        return db.triggerEventDao().getTriggerEvents(id).firstOrNull()?.lastTriggeredAt
    }

    override suspend fun deleteExpired() {
        val campaigns = db.campaignDao().getAll()
        db.triggerEventDao().deleteTriggerEventsByIds(campaigns.map { it.id })
    }

    override suspend fun findById(id: Int): Campaign? {
        return db.campaignDao().findById(id)
    }

    override suspend fun setLastNotified(id: Int, instant: Instant) {
        db.triggerEventDao().saveTriggerEvent(id, instant)
    }

    override suspend fun deleteAll() {
        db.campaignDao().clear()
    }

    override suspend fun getAll(): List<Campaign> {
        return db.campaignDao().getAll()
    }

    override suspend fun resetNotifications() {
        db.triggerEventDao().deleteAllTriggerEvents()
    }
}
