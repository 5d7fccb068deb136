package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign

@Dao
internal interface CampaignDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(vararg campaigns: Campaign): List<Long>

    @Update
    suspend fun update(vararg campaigns: Campaign)

    /**
     * Batch insert if new else batch update.
     *
     * [upsert] is implemented as INSERT/IGNORE, then construct
     * List of campaigns whose insert was ignored, then an UPDATE
     * to replace just those records.
     */
    @Transaction
    suspend fun upsert(vararg campaigns: Campaign) {

        // Row ids come back one per argument, in order, so index i maps to campaigns[i].
        val insertResult = insert(campaigns = *campaigns)
        val updateList = mutableListOf<Campaign>()
        for (i in insertResult.indices) {
            // An ignored insert is reported as -1
            if (-1L == insertResult[i]) {
                updateList.add(campaigns[i])
            }
        }
        // Every row was new, so there is nothing to update.
        if (updateList.isEmpty()) {
            return
        }
        // Rows whose insert was ignored already exist, so update replaces them by primary key.
        update(campaigns = *updateList.toTypedArray())
    }

    @Query("SELECT * FROM campaign")
    suspend fun getAll(): List<Campaign>

    @Query("SELECT * FROM campaign WHERE id = :id")
    suspend fun findById(id: Int): Campaign?

    @Query("DELETE FROM campaign WHERE true")
    suspend fun clear()

    /**
     * This has the same effect as clear(): both remove every campaign row.
     */
    @Query("DELETE FROM campaign")
    suspend fun deleteAll()
}
