/*
 * Supplies a reusable Room statement that sets lastTriggeredAt on every trigger_events row of one
 * campaign; parameter 1 takes the time text, parameter 2 the campaign id.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateLastTriggeredStatement extends SharedSQLiteStatement {
  public UpdateLastTriggeredStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE trigger_events SET lastTriggeredAt=? WHERE campaignId = ?";
  }
}
