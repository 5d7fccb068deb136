package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest

@Dao
interface AreaOfInterestDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(vararg interests: AreaOfInterest): List<Long>

    @Update
    suspend fun update(vararg interests: AreaOfInterest)

    /**
     * Batch insert if new else batch update.
     *
     * [upsert] is implemented as INSERT/IGNORE, then construct
     * List of interests whose insert was ignored, then an UPDATE
     * to replace just those records.
     */
    @Transaction
    suspend fun upsert(vararg interests: AreaOfInterest) {

        // Row ids come back one per argument, in order, so index i maps to interests[i].
        val insertResult = insert(interests = *interests)
        val updateList = mutableListOf<AreaOfInterest>()
        for (i in insertResult.indices) {
            // An ignored insert is reported as -1
            if (-1L == insertResult[i]) {
                updateList.add(interests[i])
            }
        }
        // Every row was new, so there is nothing to update.
        if (updateList.isEmpty()) {
            return
        }
        // Rows whose insert was ignored already exist, so update replaces them by primary key.
        update(interests = *updateList.toTypedArray())
    }

    @Query("SELECT * FROM areaofinterest WHERE id = :id")
    suspend fun findById(id: Int): AreaOfInterest?

    @Query("DELETE FROM areaofinterest")
    suspend fun deleteAll()
}
