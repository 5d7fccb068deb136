/*
 * Supplies Room with a reusable statement that empties the trigger_events table; the DAO's
 * delete-all operation borrows and returns it on each call.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllStatement extends SharedSQLiteStatement {
  public DeleteAllStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM trigger_events";
  }
}
