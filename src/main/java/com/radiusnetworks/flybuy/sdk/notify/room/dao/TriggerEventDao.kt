package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.notify.room.domain.TriggerEvent
import org.threeten.bp.Instant

@Dao
internal interface TriggerEventDao {
    /**
     * A campaign can hold several rows, and all of them are returned.
     */
    @Query("SELECT * FROM notification_trigger_time WHERE campaignId = :campaignId")
    suspend fun getTriggerEvents(campaignId: Int): List<TriggerEvent>

    @Insert
    suspend fun insertTriggerEvent(event: TriggerEvent?): Long

    /**
     * Updates the trigger time for a specific campaign.
     */
    @Query("UPDATE notification_trigger_time SET time = :time WHERE campaignId = :campaignId")
    suspend fun updateTriggerTime(campaignId: Int, time: Instant?)

    /**
     * Deletes trigger events associated with the given IDs.
     *
     * @param ids List of trigger event IDs to be deleted.
     */
    @Query("DELETE FROM notification_trigger_time WHERE id in (:ids)")
    suspend fun deleteTriggerEventsByIds(ids: List<Int>)

    /**
     * Deletes all trigger event entries from the database.
     */
    @Query("DELETE FROM notification_trigger_time ")
    suspend fun deleteAllTriggerEvents()

    @Query("DELETE FROM notification_trigger_time WHERE campaignId = :campaignId")
    suspend fun deleteTriggerEvents(campaignId: Int)

    /**
     * Sets the trigger time for a campaign: updates an existing entry, deletes it when the time
     * is null, or inserts a new entry when none exists yet.
     */
    suspend fun saveTriggerEvent(campaignId: Int, time: Instant?) {
        val triggerEvents = getTriggerEvents(campaignId)
        // Only whether any entry exists is checked here.
        if (triggerEvents.firstOrNull() != null) {
            if (time != null) {
                // Sets the time on every row of the campaign, not just the first one.
                updateTriggerTime(campaignId, time)
            } else {
                // A null time removes the campaign's entries instead of storing NULL.
                deleteTriggerEvents(campaignId)
            }
        } else {
            // With no existing entry and a null time, nothing is written.
            time?.let {
                val triggerEvent = TriggerEvent(0, campaignId, time)
                insertTriggerEvent(triggerEvent)
            }
        }
    }
}
