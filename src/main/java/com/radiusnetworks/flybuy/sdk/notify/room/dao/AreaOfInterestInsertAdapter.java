/*
 * Binds an area of interest's id and beacon major into an insert statement that Room's base
 * adapter runs once per entity.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest;

public final class AreaOfInterestInsertAdapter extends EntityInsertionAdapter<AreaOfInterest> {
    @Override
    public String createQuery() {
        // OR IGNORE turns a conflicting row into a silent no-op rather than an error, so a batch
        // insert continues past duplicates.
        return "INSERT OR IGNORE INTO `areas_of_interest` (`id`,`beaconMajor`) VALUES (?,?)";
    }

    public AreaOfInterestInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, AreaOfInterest entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBeaconMajor());
    }
}
