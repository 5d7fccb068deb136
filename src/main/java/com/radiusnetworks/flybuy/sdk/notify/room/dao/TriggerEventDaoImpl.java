/*
 * Implements the trigger-event DAO over Room, keeping rows with an id, a campaign id and an
 * optional last-triggered time stored as text. Every operation is a suspending call handed to
 * CoroutinesRoom.execute or withTransaction, which resume the caller's continuation with the
 * result. Writes pass true and wrap their statement in
 * beginTransaction/setTransactionSuccessful/endTransaction, while the read passes false and runs
 * without one. Fixed-text statements are created once in the constructor and borrowed per call
 * through acquire/release, whereas the campaign-exclusion delete compiles its own SQL each time
 * because its placeholder count follows the list size.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.Converters;
import com.radiusnetworks.flybuy.sdk.notify.room.domain.TriggerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.threeten.bp.Instant;

public final class TriggerEventDaoImpl implements TriggerEventDao {
  public final RoomDatabase database;

  /**
   * Writes new rows for insertTriggerEvent; its SQL text is fixed, so Room can reuse the compiled
   * insert across calls.
   */
  public final EntityInsertionAdapter<TriggerEvent> insertAdapter;

  public final DeleteAllStatement deleteAllStatement;

  public final UpdateLastTriggeredStatement updateLastTriggeredStatement;

  public final DeleteByCampaignStatement deleteByCampaignStatement;

  /**
   * Turns Instants into the text stored in lastTriggeredAt; getTriggerEvents reads that text back
   * with Instant.parse, so whatever this converter writes must be parseable there.
   */
  public final Converters converter = new Converters();

  public TriggerEventDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<TriggerEvent>(database) {
      @Override
      public final String createQuery() {
        // nullif turns an id of 0 into NULL instead of storing 0, and OR IGNORE skips a row that
        // breaks a constraint rather than throwing.
        return "INSERT OR IGNORE INTO `trigger_events` (`id`,`campaignId`,`lastTriggeredAt`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public final void bind(SupportSQLiteStatement statement, TriggerEvent entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.campaignId);
        final String _tmp = converter.instantToString(entity.lastTriggeredAt);
        // A null time is bound as SQL NULL, not as text, which is what the isNull check in
        // getTriggerEvents expects.
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
      }
    };
    new TriggerEventDeleteAdapter(database);
    new EntityDeletionOrUpdateAdapter<TriggerEvent>(database) {
      @Override
      public final String createQuery() {
        return "UPDATE OR ABORT `trigger_events` SET `id` = ?,`campaignId` = ?,`lastTriggeredAt` = ? WHERE `id` = ?";
      }

      @Override
      public final void bind(SupportSQLiteStatement statement, TriggerEvent entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.campaignId);
        final String _tmp = converter.instantToString(entity.lastTriggeredAt);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindLong(4, entity.id);
      }
    };
    // Each shared statement is acquired by one method, bound with fresh arguments, and released in
    // that method's finally block so the next call can take it again.
    this.deleteAllStatement = new DeleteAllStatement(database);
    this.updateLastTriggeredStatement = new UpdateLastTriggeredStatement(database);
    this.deleteByCampaignStatement = new DeleteByCampaignStatement(database);
  }

  @Override
  public Object getTriggerEvents(final int campaignId,
      Continuation<? super List<TriggerEvent>> $completion) {
    final String _sql = "SELECT * FROM trigger_events WHERE campaignId = ?";
    // The pooled query is sized for one bind argument and must be released after use, which the
    // finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, campaignId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means no transaction is opened for this read; the cancellation signal lets a
    // cancelled coroutine interrupt the running query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<TriggerEvent>>() {
      @Override
      public List<TriggerEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignId");
          final int _cursorIndexOfLastTriggeredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTriggeredAt");
          // The list is presized to the row count, so a campaign with no rows returns an empty
          // list, never null.
          final List<TriggerEvent> _result = new ArrayList<TriggerEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCampaignId;
            _tmpCampaignId = _cursor.getInt(_cursorIndexOfCampaignId);
            final Instant _tmpLastTriggeredAt;
            final String _tmp;
            // A NULL column yields a null Instant; any other text goes through Instant.parse,
            // which throws on malformed text and fails the whole call.
            if (_cursor.isNull(_cursorIndexOfLastTriggeredAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLastTriggeredAt);
            }
            _tmpLastTriggeredAt = _tmp != null ? Instant.parse(_tmp) : null;
            _result.add(new TriggerEvent(_tmpId, _tmpCampaignId, _tmpLastTriggeredAt));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Runs the interface's default implementation inside a database transaction.
  @Override
  public Object saveTriggerEvent(final int campaignId, final Instant lastTriggeredAt,
      Continuation<? super Unit> $completion) {
    // withTransaction commits only if the default body completes; if it throws, everything it
    // wrote in the transaction is rolled back.
    return RoomDatabaseKt.withTransaction(database,
        transactionContinuation -> TriggerEventDao.DefaultImpls.saveTriggerEvent(this, campaignId, lastTriggeredAt, transactionContinuation),
        $completion);
  }

  @Override
  public Object insertTriggerEvent(final TriggerEvent triggerEvent,
      Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // The result is the new row id; when OR IGNORE skips the row, SQLite inserts nothing and
          // the returned id is -1.
          long insertedId = insertAdapter.insertAndReturnId(triggerEvent);
          database.setTransactionSuccessful();
          return insertedId;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the events whose campaign is not in the given list.
  @Override
  public Object deleteTriggerEventsByIds(final List<Integer> campaignIds,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM trigger_events WHERE campaignId NOT IN ( ");
        final int _inputSize = campaignIds.size();
        // One placeholder per list element: for [3, 7] the SQL becomes NOT IN ( ?,? ). With an
        // empty list it reads NOT IN (  ), which SQLite treats as true for every row, so all
        // events are deleted.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(" )");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because the SQL text changes with the list size, so no
        // shared statement can hold it.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : campaignIds) {
          // A null element makes NOT IN yield NULL for every row whose campaign is not listed, so
          // no rows are deleted at all.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllTriggerEvents(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // The statement goes back to its pool only after the transaction has ended, including
          // when the delete threw.
          deleteAllStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateTriggerTime(final int campaignId, final Instant lastTriggeredAt,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = updateLastTriggeredStatement.acquire();
        int _argIndex = 1;
        // Parameter 1 is the time text and parameter 2 the campaign id, in the order they appear
        // in UpdateLastTriggeredStatement's SQL.
        final String _tmp = converter.instantToString(lastTriggeredAt);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, campaignId);
        database.beginTransaction();
        try {
          // Every row of the campaign gets the new time; if the campaign has no rows nothing
          // changes, and no row is inserted.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateLastTriggeredStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteTriggerEvents(final int campaignId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteByCampaignStatement.acquire();
        int _argIndex = 1;
        // Only rows of this campaign are removed; an id with no rows is a silent no-op.
        _stmt.bindLong(_argIndex, campaignId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteByCampaignStatement.release(_stmt);
        }
      }
    }, $completion);
  }
}
