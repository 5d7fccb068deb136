/*
 * Deletes a single campaign row matched by id, binding only the entity's id and ignoring every
 * other field of the Campaign.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign

internal class CampaignDeleteAdapter(
    database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<Campaign>(database) {
    override fun createQuery(): String = "DELETE FROM `campaigns` WHERE `id` = ?"

    /**
     * A campaign with no matching id deletes nothing.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: Campaign) {
        statement.bindLong(1, entity.id.toLong())
    }
}
