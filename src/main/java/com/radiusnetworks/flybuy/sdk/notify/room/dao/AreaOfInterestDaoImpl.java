/*
 * Implements the area-of-interest DAO on Room, running each operation as a Callable through
 * CoroutinesRoom.execute, which resumes the given continuation with the result. The write paths
 * reuse the adapters and the shared delete-all statement built once in the constructor, and each
 * one wraps its work in an explicit transaction. findById builds a fresh pooled query on each call
 * and maps the first row to an AreaOfInterest. upsert instead hands the interface's default logic
 * to a suspending Room transaction.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AreaOfInterestDaoImpl implements AreaOfInterestDao {
    public final RoomDatabase database;
    public final AreaOfInterestDeleteAllStatement deleteAllStatement;
    public final AreaOfInterestInsertAdapter insertAdapter;
    public final AreaOfInterestUpdateAdapter updateAdapter;

    public AreaOfInterestDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new AreaOfInterestInsertAdapter(database);
        // The delete adapter is created but never kept.
        new AreaOfInterestDeleteAdapter(database);
        this.updateAdapter = new AreaOfInterestUpdateAdapter(database);
        this.deleteAllStatement = new AreaOfInterestDeleteAllStatement(database);
    }

    @Override
    public Object insert(final AreaOfInterest[] areaOfInterests, Continuation<? super List<Long>> continuation) {
        // The true flag selects Room's transaction dispatcher, and the begin and end calls inside
        // group the whole array into one transaction, so either every row is inserted or none is.
        return CoroutinesRoom.execute(this.database, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                database.beginTransaction();
                try {
                    // Row ids come back in array order; a row that INSERT OR IGNORE skipped
                    // because of a conflict yields -1 in its position.
                    List<Long> rowIds = insertAdapter.insertAndReturnIdsList(areaOfInterests);
                    // Only a call that reaches this line commits. An exception skips it, and
                    // endTransaction in finally then rolls the batch back.
                    database.setTransactionSuccessful();
                    return rowIds;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final AreaOfInterest[] areaOfInterests, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // Each entity's row is matched by its id, and an entity with no stored row
                    // changes nothing; the count of updated rows returned by handleMultiple is
                    // discarded.
                    updateAdapter.handleMultiple(areaOfInterests);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The compiled statement is shared between calls, so it is borrowed here and must
                // be returned in finally, even when the delete throws.
                SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteAllStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object findById(int id, Continuation<? super AreaOfInterest> continuation) {
        // Each call acquires its own pooled query with one argument slot, and releasing it in
        // finally returns it to the pool.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM areas_of_interest WHERE id = ?", 1);
        sql.bindLong(1, id);
        CancellationSignal cSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cSignal, new Callable<AreaOfInterest>() {
            @Override
            public AreaOfInterest call() throws Exception {
                AreaOfInterest _result = null;
                Cursor _cursor = DBUtil.query(database, sql, false, null);
                try {
                    // Columns are found by name, so their order in the table does not matter, but
                    // a missing column throws.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfBeaconMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "beaconMajor");
                    // Only the first row is read; if no row matches, the method returns null.
                    if (_cursor.moveToFirst()) {
                        _result = new AreaOfInterest(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfBeaconMajor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    sql.release();
                }
            }
        }, continuation);
    }

    // Runs the interface's default upsert inside a transaction.
    @Override
    public Object upsert(AreaOfInterest[] areasOfInterest, Continuation<? super Unit> continuation) {
        // The DAO calls made by the default body join this transaction, so an exception partway
        // through undoes every write it made.
        return RoomDatabaseKt.withTransaction(this.database,
                transactionContinuation -> AreaOfInterestDao.DefaultImpls.upsert(this, areasOfInterest, transactionContinuation),
                continuation);
    }
}
