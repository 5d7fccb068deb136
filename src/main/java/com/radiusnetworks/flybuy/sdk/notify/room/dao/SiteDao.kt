package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

/**
 * DAO (Data Access Object) for Room database interactions related to Site entities.
 */
@Dao
interface SiteDao {
    @Query("SELECT * FROM sites")
    suspend fun getAllSites(): List<Site>

    @Query("SELECT * FROM sites where id = :id")
    suspend fun getSite(id: Int): Site?

    /**
     * Inserts a list of sites into the database, returning the inserted row IDs.
     * Uses IGNORE to prevent overwriting existing sites during bulk operations,
     * allowing us to handle conflicts individually by updating specific rows.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSitesForIds(vararg sites: Site): List<Long>

    /**
     * Updates a list of sites in the database. Existing entries will be updated based on their primary key.
     */
    @Update
    suspend fun updateSites(vararg sites: Site)

    @Query("DELETE FROM sites")
    suspend fun deleteAllSites()

    /**
     * Upserts a list of sites into the database. If a site with the same ID already exists,
     * it will be updated with the new information.
     */
    suspend fun insertSites(vararg sites: Site) {
        // Try to insert all sites at once
        val insertResults = insertSitesForIds(*sites)

        // Collect sites that were not inserted (i.e., their insert result was -1)
        val sitesToUpdate = insertResults.zip(sites)
            .mapNotNull { (insertResult, site) ->
                if (insertResult == -1L) site else null
            }

        // Update the sites that already exist
        if (sitesToUpdate.isNotEmpty()) {
            // Insert results line up with the input order, and -1 marks a row that IGNORE skipped
            // on conflict. For sites [A new, B existing] the results are [5, -1], so only B is
            // updated by primary key.
            updateSites(*sitesToUpdate.toTypedArray())
        }
    }
}
