/*
 * Supplies the shared, parameterless statement that empties the areas_of_interest table; callers
 * acquire it, execute it, then release it.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AreaOfInterestDeleteAllStatement extends SharedSQLiteStatement {
    public AreaOfInterestDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM areas_of_interest";
    }
}
