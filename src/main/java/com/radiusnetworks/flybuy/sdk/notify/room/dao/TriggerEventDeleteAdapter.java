/*
 * Room deletion adapter for TriggerEvent entities: its statement removes the trigger_events row
 * whose id column matches, and bind fills the only placeholder with the entity's id, so campaignId
 * and lastTriggeredAt play no part in which row is deleted.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.TriggerEvent;

public final class TriggerEventDeleteAdapter extends EntityDeletionOrUpdateAdapter<TriggerEvent> {
  public TriggerEventDeleteAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `trigger_events` WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, TriggerEvent entity) {
    statement.bindLong(1, entity.id);
  }
}
