/*
 * Supplies the shared, parameterless statement that removes every row from the sites table;
 * callers acquire it, execute it, then release it.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SiteDeleteAllStatement extends SharedSQLiteStatement {
    public SiteDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM sites";
    }
}
