/*
 * Deletes area-of-interest rows by id: bind puts each entity's id into the single placeholder, and
 * the Room base class runs the statement once per entity.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest;

public final class AreaOfInterestDeleteAdapter extends EntityDeletionOrUpdateAdapter<AreaOfInterest> {
    @Override
    public String createQuery() {
        return "DELETE FROM `areas_of_interest` WHERE `id` = ?";
    }

    public AreaOfInterestDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, AreaOfInterest entity) {
        // Only the id is bound, so the entity's other fields have no effect on which row is
        // removed.
        statement.bindLong(1, entity.getId());
    }
}
