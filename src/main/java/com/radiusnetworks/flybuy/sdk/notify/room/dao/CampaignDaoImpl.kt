/*
 * Stores and loads Campaign rows in the campaigns table through one RoomDatabase. insert, update,
 * deleteAll and clear each run inside CoroutinesRoom.execute with their own explicit transaction,
 * while upsert runs the interface's default upsert under withTransaction. findById and getAll
 * build a pooled RoomSQLiteQuery, map each cursor row column by column into a Campaign, and
 * release the cursor and query in finally. Both readers map rows the same way: enums by name,
 * booleans as 1 or 0, and content as JSON text. The adapters and shared statements are built once
 * per instance and reused by every call.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent
import com.radiusnetworks.flybuy.sdk.notify.room.Converters
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import java.util.concurrent.Callable

/**
 * Every query, adapter and shared statement in this class runs against the one database passed to
 * the constructor.
 */
@Suppress("UNCHECKED_CAST")
internal class CampaignDaoImpl(
    private val database: RoomDatabase
) : CampaignDao {
    /**
     * Turns stored content JSON back into a CampaignContent when rows are read; writes serialize
     * content with Gson directly, so both sides must agree on the JSON format.
     */
    private val converters: Converters = Converters()
    /**
     * Assigned in init; binds all ten columns for INSERT OR IGNORE, so a campaign that hits a
     * constraint conflict is skipped instead of overwriting the existing row.
     */
    private val insertAdapter: EntityInsertionAdapter<Campaign>
    /**
     * Binds the same ten columns as the insert adapter, plus the id again as the eleventh
     * parameter for the WHERE clause; the SQL column order and the bind indexes must change
     * together.
     */
    private val updateAdapter: EntityDeletionOrUpdateAdapter<Campaign> =
        object : EntityDeletionOrUpdateAdapter<Campaign>(database) {
        // OR ABORT makes a constraint failure throw; because update runs all rows in one
        // transaction that then never reaches setTransactionSuccessful, the whole batch is rolled
        // back.
        override fun createQuery(): String = "UPDATE OR ABORT `campaigns` SET `id` = ?,`interestAreaId` = ?,`targetingType` = ?,`startDay` = ?,`endDay` = ?,`repeatability` = ?,`geofenceRadiusMeters` = ?,`content` = ?,`deferOnPickup` = ?,`isDeferred` = ? WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: Campaign) {
            // Parameter 1 rewrites id with its current value and parameter 11 selects the row, so
            // a campaign whose id matches no row changes nothing and raises no error.
            statement.bindLong(1, entity.id.toLong())
            // Nullable columns bind SQL NULL explicitly because the long and string bind methods
            // take only non-null values.
            if (entity.interestAreaId == null) {
                statement.bindNull(2)
            } else {
                statement.bindLong(2, entity.interestAreaId.toLong())
            }
            // Enums are stored by name and read back with valueOf, so renaming an enum constant
            // makes rows already saved unreadable.
            statement.bindString(3, entity.targetingType.name)
            if (entity.startDay == null) {
                statement.bindNull(4)
            } else {
                statement.bindString(4, entity.startDay)
            }
            if (entity.endDay == null) {
                statement.bindNull(5)
            } else {
                statement.bindString(5, entity.endDay)
            }
            statement.bindString(6, entity.repeatability.name)
            if (entity.geofenceRadiusMeters == null) {
                statement.bindNull(7)
            } else {
                statement.bindLong(7, entity.geofenceRadiusMeters.toLong())
            }
            // A null content binds NULL; otherwise the object goes out as Gson JSON, with a new
            // Gson built for each row.
            val contentJson: String? = entity.content?.let { Gson().toJson(it) }
            if (contentJson == null) {
                statement.bindNull(8)
            } else {
                statement.bindString(8, contentJson)
            }
            // SQLite has no boolean type, so flags are stored as 1 or 0; the readers treat any
            // nonzero value as true, and MarkDeferredStatement matches deferOnPickup == 1.
            val deferOnPickupValue: Int = if (entity.deferOnPickup) 1 else 0
            statement.bindLong(9, deferOnPickupValue.toLong())
            val isDeferredValue: Int = if (entity.isDeferred) 1 else 0
            statement.bindLong(10, isDeferredValue.toLong())
            statement.bindLong(11, entity.id.toLong())
        }
    }

    /**
     * Compiled once and reused by deleteAll through acquire and release.
     */
    private val deleteAllStatement: SharedSQLiteStatement = DeleteAllCampaignsStatement(database)


    /**
     * Used by clear, which flags rows rather than deleting them.
     */
    private val markDeferredStatement: SharedSQLiteStatement = MarkDeferredStatement(database)

    init {
        this.insertAdapter = object : EntityInsertionAdapter<Campaign>(database) {
            // Ten placeholders in column order, with no repeated id; keep them aligned with the
            // bind indexes below.
            override fun createQuery(): String = "INSERT OR IGNORE INTO `campaigns` (`id`,`interestAreaId`,`targetingType`,`startDay`,`endDay`,`repeatability`,`geofenceRadiusMeters`,`content`,`deferOnPickup`,`isDeferred`) VALUES (?,?,?,?,?,?,?,?,?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: Campaign) {
                statement.bindLong(1, entity.id.toLong())
                if (entity.interestAreaId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, entity.interestAreaId.toLong())
                }
                statement.bindString(3, entity.targetingType.name)
                if (entity.startDay == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, entity.startDay)
                }
                if (entity.endDay == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindString(5, entity.endDay)
                }
                statement.bindString(6, entity.repeatability.name)
                if (entity.geofenceRadiusMeters == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, entity.geofenceRadiusMeters.toLong())
                }
                val contentJson: String? = entity.content?.let { Gson().toJson(it) }
                if (contentJson == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindString(8, contentJson)
                }
                val deferOnPickupValue: Int = if (entity.deferOnPickup) 1 else 0
                statement.bindLong(9, deferOnPickupValue.toLong())
                val isDeferredValue: Int = if (entity.isDeferred) 1 else 0
                statement.bindLong(10, isDeferredValue.toLong())
            }
        }
        // The delete adapter is constructed but never kept or used.
        CampaignDeleteAdapter(database)
    }

    /**
     * Looks up a campaign by id without a transaction and returns null when no row matches; if
     * several rows come back, only the first is read.
     */
    public override suspend fun findById(id: Int): Campaign? {
        val _sql: String = "SELECT * FROM campaigns WHERE id = ?"
        // The query object comes from a shared pool sized for one argument and goes back to the
        // pool in the finally block, so it must not be used after the callable ends.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        _statement.bindLong(1, id.toLong())
        // Lets cancelling the coroutine also cancel the running SQLite query.
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            database,
            false,
            _cancellationSignal,
            Callable {
                val _cursor: Cursor = query(database, _statement, false, null)
                try {
                    // Column indexes are looked up by name once per query, so a renamed or missing
                    // column throws here rather than reading the wrong column.
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfInterestAreaId: Int = getColumnIndexOrThrow(_cursor,
                        "interestAreaId")
                    val _cursorIndexOfTargetingType: Int = getColumnIndexOrThrow(_cursor,
                        "targetingType")
                    val _cursorIndexOfStartDay: Int = getColumnIndexOrThrow(_cursor,
                        "startDay")
                    val _cursorIndexOfEndDay: Int = getColumnIndexOrThrow(_cursor,
                        "endDay")
                    val _cursorIndexOfRepeatability: Int =
                        getColumnIndexOrThrow(_cursor, "repeatability")
                    val _cursorIndexOfGeofenceRadiusMeters: Int =
                        getColumnIndexOrThrow(_cursor, "geofenceRadiusMeters")
                    val _cursorIndexOfContent: Int = getColumnIndexOrThrow(_cursor,
                        "content")
                    val _cursorIndexOfDeferOnPickup: Int =
                        getColumnIndexOrThrow(_cursor, "deferOnPickup")
                    val _cursorIndexOfIsDeferred: Int = getColumnIndexOrThrow(_cursor,
                        "isDeferred")
                    val _result: Campaign?
                    if (_cursor.moveToFirst()) {
                        val _tmpId: Int
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpInterestAreaId: Int?
                        if (_cursor.isNull(_cursorIndexOfInterestAreaId)) {
                            _tmpInterestAreaId = null
                        } else {
                            _tmpInterestAreaId = _cursor.getInt(_cursorIndexOfInterestAreaId)
                        }
                        val _tmpTargetingType: NotifyCampaignTargetingType
                        // valueOf throws IllegalArgumentException if the stored name matches no
                        // constant.
                        _tmpTargetingType =
                            NotifyCampaignTargetingType.valueOf(_cursor.getString(_cursorIndexOfTargetingType))
                        val _tmpStartDay: String?
                        if (_cursor.isNull(_cursorIndexOfStartDay)) {
                            _tmpStartDay = null
                        } else {
                            _tmpStartDay = _cursor.getString(_cursorIndexOfStartDay)
                        }
                        val _tmpEndDay: String?
                        if (_cursor.isNull(_cursorIndexOfEndDay)) {
                            _tmpEndDay = null
                        } else {
                            _tmpEndDay = _cursor.getString(_cursorIndexOfEndDay)
                        }
                        val _tmpRepeatability: NotifyRepeatability
                        _tmpRepeatability =
                            NotifyRepeatability.valueOf(_cursor.getString(_cursorIndexOfRepeatability))
                        val _tmpGeofenceRadiusMeters: Int?
                        if (_cursor.isNull(_cursorIndexOfGeofenceRadiusMeters)) {
                            _tmpGeofenceRadiusMeters = null
                        } else {
                            _tmpGeofenceRadiusMeters =
                                _cursor.getInt(_cursorIndexOfGeofenceRadiusMeters)
                        }
                        val _tmpContent: CampaignContent?
                        val _tmpContentJson: String?
                        if (_cursor.isNull(_cursorIndexOfContent)) {
                            _tmpContentJson = null
                        } else {
                            _tmpContentJson = _cursor.getString(_cursorIndexOfContent)
                        }
                        // The nullable JSON string is handed to converters, and the result is
                        // forced non-null when the Campaign is built below.
                        _tmpContent = converters.stringToModel(_tmpContentJson)
                        val _tmpDeferOnPickup: Boolean
                        val _tmpDeferOnPickupValue: Int
                        _tmpDeferOnPickupValue = _cursor.getInt(_cursorIndexOfDeferOnPickup)
                        // Any nonzero value reads as true; for example, both 1 and 2 give true.
                        _tmpDeferOnPickup = _tmpDeferOnPickupValue != 0
                        val _tmpIsDeferred: Boolean
                        val _tmpIsDeferredValue: Int
                        _tmpIsDeferredValue = _cursor.getInt(_cursorIndexOfIsDeferred)
                        _tmpIsDeferred = _tmpIsDeferredValue != 0
                        // startDay, endDay and content are forced non-null here, so a row with
                        // NULL in any of them makes this throw a NullPointerException.
                        _result = Campaign(_tmpId,_tmpInterestAreaId,_tmpTargetingType,_tmpStartDay!!,_tmpEndDay!!,_tmpRepeatability,_tmpGeofenceRadiusMeters,_tmpContent!!,_tmpDeferOnPickup,_tmpIsDeferred)
                    } else {
                        _result = null
                    }
                    return@Callable _result
                } finally {
                    // The cursor is closed and the pooled query released even when mapping throws.
                    _cursor.close()
                    _statement.release()
                }
            }
        )
    }

    /**
     * Removes every campaign row in one write transaction; on an empty table it changes nothing.
     */
    override suspend fun deleteAll() {
        return CoroutinesRoom.execute(
            database,
            true,
            object : Callable<Unit> {
                override fun call() {
                    // The shared statement is acquired before the transaction and released in
                    // finally, so the next call can reuse the compiled statement.
                    val _stmt: SupportSQLiteStatement = deleteAllStatement.acquire()
                    database.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        // Without this call, endTransaction rolls the delete back, which is what
                        // happens when executeUpdateDelete throws.
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                        deleteAllStatement.release(_stmt)
                    }
                }
            }
        )
    }

    /**
     * Runs the interface's default upsert inside withTransaction, so all its work for the given
     * campaigns commits together or not at all.
     */
    override suspend fun upsert(vararg campaigns: Campaign): Unit = database.withTransaction {
        super<CampaignDao>.upsert(*campaigns)
    }

    /**
     * Deletes nothing: in one write transaction it sets isDeferred to 1 on every row whose
     * deferOnPickup is 1 and leaves the other rows untouched.
     */
    override suspend fun clear() {
        return CoroutinesRoom.execute(
            database,
            true,
            object : Callable<Unit> {
                override fun call() {
                    val _stmt: SupportSQLiteStatement = markDeferredStatement.acquire()
                    database.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                        markDeferredStatement.release(_stmt)
                    }
                }
            }
        )
    }

    /**
     * Writes each given campaign over the row with the same id in one transaction;
     * handleMultiple's count of changed rows is dropped, so the caller cannot see ids that matched
     * nothing.
     */
    override suspend fun update(vararg campaigns: Campaign) {
        return CoroutinesRoom.execute(
            database,
            true,
            object : Callable<Unit> {
                override fun call() {
                    database.beginTransaction()
                    try {
                        updateAdapter.handleMultiple(campaigns)
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                }
            }
        )
    }

    /**
     * Reads the whole table in cursor order without a transaction; an empty table gives an empty
     * list, and the same mapping and NULL rules as findById apply.
     */
    override suspend fun getAll(): List<Campaign> {
        val _sql: String = "SELECT * FROM campaigns"
        // No placeholders, so the pooled query is acquired with an argument count of zero.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            database,
            false,
            _cancellationSignal,
            Callable {
                val _cursor: Cursor = query(database, _statement, false, null)
                try {
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfInterestAreaId: Int = getColumnIndexOrThrow(_cursor,
                        "interestAreaId")
                    val _cursorIndexOfTargetingType: Int = getColumnIndexOrThrow(_cursor,
                        "targetingType")
                    val _cursorIndexOfStartDay: Int = getColumnIndexOrThrow(_cursor,
                        "startDay")
                    val _cursorIndexOfEndDay: Int = getColumnIndexOrThrow(_cursor,
                        "endDay")
                    val _cursorIndexOfRepeatability: Int =
                        getColumnIndexOrThrow(_cursor, "repeatability")
                    val _cursorIndexOfGeofenceRadiusMeters: Int =
                        getColumnIndexOrThrow(_cursor, "geofenceRadiusMeters")
                    val _cursorIndexOfContent: Int = getColumnIndexOrThrow(_cursor,
                        "content")
                    val _cursorIndexOfDeferOnPickup: Int =
                        getColumnIndexOrThrow(_cursor, "deferOnPickup")
                    val _cursorIndexOfIsDeferred: Int = getColumnIndexOrThrow(_cursor,
                        "isDeferred")
                    // Capacity is the row count, so the list never grows while filling.
                    val _result: MutableList<Campaign> = ArrayList<Campaign>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _tmpId: Int
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpInterestAreaId: Int?
                        if (_cursor.isNull(_cursorIndexOfInterestAreaId)) {
                            _tmpInterestAreaId = null
                        } else {
                            _tmpInterestAreaId = _cursor.getInt(_cursorIndexOfInterestAreaId)
                        }
                        val _tmpTargetingType: NotifyCampaignTargetingType
                        _tmpTargetingType =
                            NotifyCampaignTargetingType.valueOf(_cursor.getString(_cursorIndexOfTargetingType))
                        val _tmpStartDay: String?
                        if (_cursor.isNull(_cursorIndexOfStartDay)) {
                            _tmpStartDay = null
                        } else {
                            _tmpStartDay = _cursor.getString(_cursorIndexOfStartDay)
                        }
                        val _tmpEndDay: String?
                        if (_cursor.isNull(_cursorIndexOfEndDay)) {
                            _tmpEndDay = null
                        } else {
                            _tmpEndDay = _cursor.getString(_cursorIndexOfEndDay)
                        }
                        val _tmpRepeatability: NotifyRepeatability
                        _tmpRepeatability =
                            NotifyRepeatability.valueOf(_cursor.getString(_cursorIndexOfRepeatability))
                        val _tmpGeofenceRadiusMeters: Int?
                        if (_cursor.isNull(_cursorIndexOfGeofenceRadiusMeters)) {
                            _tmpGeofenceRadiusMeters = null
                        } else {
                            _tmpGeofenceRadiusMeters =
                                _cursor.getInt(_cursorIndexOfGeofenceRadiusMeters)
                        }
                        val _tmpContent: CampaignContent?
                        val _tmpContentJson: String?
                        if (_cursor.isNull(_cursorIndexOfContent)) {
                            _tmpContentJson = null
                        } else {
                            _tmpContentJson = _cursor.getString(_cursorIndexOfContent)
                        }
                        _tmpContent = converters.stringToModel(_tmpContentJson)
                        val _tmpDeferOnPickup: Boolean
                        val _tmpDeferOnPickupValue: Int
                        _tmpDeferOnPickupValue = _cursor.getInt(_cursorIndexOfDeferOnPickup)
                        _tmpDeferOnPickup = _tmpDeferOnPickupValue != 0
                        val _tmpIsDeferred: Boolean
                        val _tmpIsDeferredValue: Int
                        _tmpIsDeferredValue = _cursor.getInt(_cursorIndexOfIsDeferred)
                        _tmpIsDeferred = _tmpIsDeferredValue != 0
                        val _item = Campaign(_tmpId,_tmpInterestAreaId,_tmpTargetingType,_tmpStartDay!!,_tmpEndDay!!,_tmpRepeatability,_tmpGeofenceRadiusMeters,_tmpContent!!,_tmpDeferOnPickup,_tmpIsDeferred)
                        _result.add(_item)
                    }
                    return@Callable _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        )
    }

    /**
     * Inserts all given campaigns in one transaction and returns one row id per campaign, in
     * argument order; a campaign skipped by INSERT OR IGNORE gets -1 in its slot.
     */
    override suspend fun insert(vararg campaigns: Campaign): List<Long> {
        return CoroutinesRoom.execute(
            database,
            true,
            object : Callable<List<Long>> {
                override fun call(): List<Long> {
                    database.beginTransaction()
                    try {
                        // Returned only after setTransactionSuccessful, so the ids refer to rows
                        // that are committed once endTransaction runs.
                        val _result: List<Long> = insertAdapter.insertAndReturnIdsList(campaigns)
                        database.setTransactionSuccessful()
                        return _result
                    } finally {
                        database.endTransaction()
                    }
                }
            }
        )
    }
}
