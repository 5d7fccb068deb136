/*
 * Implements the site DAO on Room, mapping Site objects to rows of the sites table and back.
 * Writes go through adapters built once in the constructor. Their bind methods turn a null
 * latitude, longitude or beacon minor into SQL NULL and serialize campaign ids to JSON with Gson.
 * Reads map each cursor row back, handing the stored campaign-id text to the shared Converters
 * instance. Every method runs its work as a Callable through CoroutinesRoom.execute, which resumes
 * the caller's continuation. The exception is insertSites, which wraps the interface's default
 * logic in a suspending Room transaction.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;
import com.radiusnetworks.flybuy.sdk.notify.room.Converters;
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SiteDaoImpl implements SiteDao {
    public final RoomDatabase database;
    public final SiteDeleteAllStatement deleteAllStatement;
    public final EntityInsertionAdapter<Site> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<Site> updateAdapter;
    /**
     * Used only when reading rows, to turn the stored campaign-id text back into a list; writes
     * build their JSON with a new Gson instead.
     */
    public final Converters converter = new Converters();

    public SiteDaoImpl(RoomDatabase database) {
        this.database = database;

        // The column order in this insert fixes placeholders 1 to 6, and bind fills them in that
        // order.
        this.insertAdapter = new EntityInsertionAdapter<Site>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that conflicts with an existing one instead of failing the
                // batch, and such a row reports -1 as its row id.
                return "INSERT OR IGNORE INTO `sites` (`id`,`distanceMeters`,`latitude`,`longitude`,`campaignIds`,`beaconMinor`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Site value) {
                statement.bindLong(1, value.getId());
                // The distance is stored as a double, and reads take it back with getFloat for the
                // Site constructor.
                statement.bindDouble(2, value.getDistanceMeters());
                // A null latitude or longitude is written as SQL NULL rather than as text, and
                // reads turn NULL back into null.
                if (value.getLatitude() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLatitude());
                }

                if (value.getLongitude() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getLongitude());
                }

                // Campaign ids are stored as a JSON array.
                List<Integer> campaignIds = value.getCampaignIds();
                String campaignIdsJson;
                if (campaignIds != null) {
                    // For ids 3 and 7 this gives the text [3,7]. A null list is kept as null
                    // because Gson would write the text null, and column 5 then gets a real SQL
                    // NULL.
                    campaignIdsJson = new Gson().toJson(campaignIds);
                } else {
                    campaignIdsJson = null;
                }

                if (campaignIdsJson == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, campaignIdsJson);
                }

                // A null beacon minor is stored as SQL NULL, and getSite can never find such a row
                // because beaconMinor = ? is never true for NULL.
                if (value.getBeaconMinor() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.getBeaconMinor());
                }
            }
        };

        // The delete adapter is created but never kept.
        new SiteDeleteAdapter(database);

        // The update adapter binds slots 1 to 6 exactly as the insert adapter does, and puts the
        // id again in slot 7 for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Site>(database) {
            @Override
            public String createQuery() {
                // OR ABORT raises an exception on a constraint violation, and since success is
                // then never marked, updateSites rolls back its whole batch.
                return "UPDATE OR ABORT `sites` SET `id` = ?,`distanceMeters` = ?,`latitude` = ?,`longitude` = ?,`campaignIds` = ?,`beaconMinor` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Site value) {
                statement.bindLong(1, value.getId());
                statement.bindDouble(2, value.getDistanceMeters());
                if (value.getLatitude() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLatitude());
                }

                if (value.getLongitude() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getLongitude());
                }

                // Campaign ids are stored as a JSON array.
                List<Integer> campaignIds = value.getCampaignIds();
                String campaignIdsJson;
                if (campaignIds != null) {
                    campaignIdsJson = new Gson().toJson(campaignIds);
                } else {
                    campaignIdsJson = null;
                }

                if (campaignIdsJson == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, campaignIdsJson);
                }

                if (value.getBeaconMinor() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.getBeaconMinor());
                }
                // Reusing the id matches the row and keeps its key, so id 12 gives SET id = 12
                // WHERE id = 12; a site with no stored row updates nothing.
                statement.bindLong(7, value.getId());
            }
        };

        this.deleteAllStatement = new SiteDeleteAllStatement(database);
    }

    // Runs the interface's default insertSites inside a transaction.
    @Override
    public Object insertSites(final Site[] sites, Continuation<? super Unit> continuation) {
        // The DAO calls made by the default body inherit this transaction, so an exception partway
        // through undoes every write it made.
        return RoomDatabaseKt.withTransaction(this.database,
                transactionContinuation -> SiteDao.DefaultImpls.insertSites(this, sites, transactionContinuation),
                continuation);
    }

    @Override
    public Object insertSitesForIds(final Site[] sites, Continuation<? super List<Long>> continuation) {
        // The true flag selects Room's transaction dispatcher, and the begin and end calls inside
        // group the whole array into one transaction.
        return CoroutinesRoom.execute(this.database, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                database.beginTransaction();

                try {
                    // One row id comes back per site, in array order, with -1 wherever OR IGNORE
                    // skipped a conflicting row; an empty array gives an empty list.
                    List<Long> _result = insertAdapter.insertAndReturnIdsList(sites);
                    // This line is reached only if every insert succeeded. An exception jumps to
                    // finally, and endTransaction then rolls the batch back.
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateSites(final Site[] sites, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();

                try {
                    // The update runs once per site, and the number of rows changed is not used.
                    updateAdapter.handleMultiple(sites);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAllSites(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The delete-all statement is shared across calls, so it is borrowed before the
                // transaction starts and returned in finally, even when the delete fails.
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
    public Object getSite(int beaconMinor, Continuation<? super Site> continuation) {
        // A fresh pooled query with one bound argument; it is released in finally after the cursor
        // is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sites WHERE beaconMinor = ?", 1);
        _statement.bindLong(1, beaconMinor);
        // Because this signal goes both to execute and to the query, cancelling the calling
        // coroutine can interrupt a query that is already running.
        CancellationSignal cSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cSignal, new Callable<Site>() {
            @Override
            public Site call() throws Exception {
                Site _result = null;
                Cursor _cursor = DBUtil.query(database, _statement, false, cSignal);

                try {
                    // Column indexes are looked up by name, so the order of the table's columns
                    // does not matter, but a missing column throws.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfDistanceMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceMeters");
                    int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    int _cursorIndexOfCampaignIds = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignIds");
                    int _cursorIndexOfBeaconMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "beaconMinor");

                    // Only the first row returned is mapped, so if several sites share the beacon
                    // minor the rest are ignored; if none matches, the method returns null.
                    if (_cursor.moveToFirst()) {
                        int id = _cursor.getInt(_cursorIndexOfId);
                        // The value is read as a float because the Site constructor takes one, so
                        // the stored double is narrowed and 12.345678901 comes back as about
                        // 12.345679.
                        float distanceMeters = _cursor.getFloat(_cursorIndexOfDistanceMeters);
                        String latitude = _cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getString(_cursorIndexOfLatitude);
                        String longitude = _cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getString(_cursorIndexOfLongitude);
                        String campaignIdsJson = _cursor.isNull(_cursorIndexOfCampaignIds) ? null : _cursor.getString(_cursorIndexOfCampaignIds);

                        // The converter receives null here when the column held NULL.
                        List<Integer> campaignIds = converter.stringToIntList(campaignIdsJson);
                        // isNull is checked first so that a NULL column becomes a null Integer
                        // rather than whatever getInt returns for NULL.
                        Integer beaconMinor = _cursor.isNull(_cursorIndexOfBeaconMinor) ? null : _cursor.getInt(_cursorIndexOfBeaconMinor);
                        _result = new Site(id, distanceMeters, latitude, longitude, campaignIds, beaconMinor);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllSites(Continuation<? super List<Site>> continuation) {
        // Ascending distance puts the nearest site first, and sites with equal distances come back
        // in no defined order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sites ORDER BY distanceMeters ASC", 0);
        CancellationSignal cSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cSignal, new Callable<List<Site>>() {
            @Override
            public List<Site> call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false, cSignal);

                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfDistanceMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceMeters");
                    int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    int _cursorIndexOfCampaignIds = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignIds");
                    int _cursorIndexOfBeaconMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "beaconMinor");
                    // The list is presized to the row count, and an empty table gives an empty
                    // list, never null.
                    List<Site> _result = new ArrayList<>(_cursor.getCount());

                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once.
                    while (_cursor.moveToNext()) {
                        int id = _cursor.getInt(_cursorIndexOfId);
                        float distanceMeters = _cursor.getFloat(_cursorIndexOfDistanceMeters);
                        String latitude = _cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getString(_cursorIndexOfLatitude);
                        String longitude = _cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getString(_cursorIndexOfLongitude);
                        String campaignIdsJson = _cursor.isNull(_cursorIndexOfCampaignIds) ? null : _cursor.getString(_cursorIndexOfCampaignIds);
                        // Each row is mapped just as in getSite, with the same null handling for
                        // latitude, longitude, campaign ids and beacon minor.
                        List<Integer> campaignIds = converter.stringToIntList(campaignIdsJson);
                        Integer beaconMinor = _cursor.isNull(_cursorIndexOfBeaconMinor) ? null : _cursor.getInt(_cursorIndexOfBeaconMinor);

                        Site item = new Site(id, distanceMeters, latitude, longitude, campaignIds, beaconMinor);
                        _result.add(item);
                    }

                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
