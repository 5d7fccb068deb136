/*
 * Deletes site rows one entity at a time by id; bind fills the single placeholder with the site's
 * id and ignores its other fields.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site;

public final class SiteDeleteAdapter extends EntityDeletionOrUpdateAdapter<Site> {
    @Override
    public String createQuery() {
        return "DELETE FROM `sites` WHERE `id` = ?";
    }

    public SiteDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Site entity) {
        // A site whose id has no stored row deletes nothing.
        statement.bindLong(1, entity.getId());
    }
}
