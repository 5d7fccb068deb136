/*
 * Supplies Room with a reusable statement that deletes every trigger_events row of one campaign;
 * its single placeholder is bound to the campaign id before each run.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByCampaignStatement extends SharedSQLiteStatement {
  public DeleteByCampaignStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM trigger_events WHERE campaignId = ?";
  }
}
