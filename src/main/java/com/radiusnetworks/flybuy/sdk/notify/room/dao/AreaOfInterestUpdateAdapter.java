/*
 * Updates an area-of-interest row from an entity, finding the row by the entity's id.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest;

public final class AreaOfInterestUpdateAdapter extends EntityDeletionOrUpdateAdapter<AreaOfInterest> {
    @Override
    public String createQuery() {
        // OR ABORT raises an exception when a constraint is violated.
        return "UPDATE OR ABORT `areas_of_interest` SET `id` = ?,`beaconMajor` = ? WHERE `id` = ?";
    }

    public AreaOfInterestUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, AreaOfInterest entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBeaconMajor());
        // The id is bound twice, so id 5 gives SET id = 5 WHERE id = 5 and the key never changes.
        statement.bindLong(3, entity.getId());
    }
}
