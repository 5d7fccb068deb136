/*
 * Stores and reads notification events in the Room table events through hand-written SQLite
 * statements. Writes go through insertAdapter, which binds an Event's fields to positional
 * parameters, turning the timestamp into text and the params map into Gson JSON; getAll reverses
 * that mapping row by row. Deletes reuse one shared compiled statement that is acquired and
 * released per call. Each public method first asserts it is not running inside a suspending
 * transaction.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.model.NotificationEventType
import com.radiusnetworks.flybuy.sdk.notify.room.Converters
import com.radiusnetworks.flybuy.sdk.notify.room.EventParamsTypeToken
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import org.threeten.bp.OffsetDateTime

internal class RoomEventDao(private val database: RoomDatabase) : EventDao {
    private val converters = Converters()

    /**
     * Binding positions must follow the column order in createQuery: 1 guid, 2 name, 3 occurredAt,
     * 4 campaignId, 5 params.
     */
    private val insertAdapter: EntityInsertionAdapter<Event> = object : EntityInsertionAdapter<Event>(database) {
        override fun bind(statement: SupportSQLiteStatement, entity: Event) {
            val guid = entity.guid
            if (guid == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, guid)
            }
            val name = entity.name.name
            if (name == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, name)
            }
            // OffsetDateTime.toString yields ISO-8601 text, which OffsetDateTime.parse in getAll
            // turns back into the same offset and instant.
            val occurredAt = entity.occurredAt?.toString()
            if (occurredAt == null) {
                statement.bindNull(3)
            } else {
                statement.bindString(3, occurredAt)
            }
            statement.bindLong(4, entity.campaignId.toLong())
            val params = Gson().toJson(entity.params)
            if (params == null) {
                statement.bindNull(5)
            } else {
                statement.bindString(5, params)
            }
        }

        // With OR REPLACE, an event that conflicts with a stored row's unique key overwrites that
        // row instead of making the insert fail.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `events` (`guid`,`name`,`occurredAt`,`campaignId`,`params`) VALUES (?,?,?,?,?)"
    }

    /**
     * SharedSQLiteStatement hands out one compiled statement; deleteById acquires it and must
     * release it after each use.
     */
    private val deleteByGuidStatement = DeleteByGuidStatement(database)

    init {
        DeleteAllStatement(database)
    }

    override fun getAll(): List<Event> {
        // The query has zero bind arguments and is taken from Room's pool, so it is released in
        // the finally block together with the cursor.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM events", 0)
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val guidIndex = getColumnIndexOrThrow(cursor, "guid")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val occurredAtIndex = getColumnIndexOrThrow(cursor, "occurredAt")
            val campaignIdIndex = getColumnIndexOrThrow(cursor, "campaignId")
            val paramsIndex = getColumnIndexOrThrow(cursor, "params")
            // Sizing the list from cursor.count avoids regrowth while the rows are read.
            val list = ArrayList<Event>(cursor.count)
            while (cursor.moveToNext()) {
                val guid = if (cursor.isNull(guidIndex)) null else cursor.getString(guidIndex)
                val nameValue = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                // Stored names must match a NotificationEventType constant; valueOf throws
                // IllegalArgumentException for any other text.
                val name = NotificationEventType.valueOf(nameValue!!)
                val occurredAtValue = if (cursor.isNull(occurredAtIndex)) null else cursor.getString(occurredAtIndex)
                val occurredAt = if (occurredAtValue != null) OffsetDateTime.parse(occurredAtValue) else null
                val campaignId = cursor.getInt(campaignIdIndex)
                val paramsValue = if (cursor.isNull(paramsIndex)) null else cursor.getString(paramsIndex)
                val paramsJson: String = paramsValue!!
                // Unreadable params are logged and stored as null
                val params: Map<String, String>? = try {
                    // The type token supplies the generic Map type that Gson cannot get from a
                    // class literal because of type erasure.
                    Gson().fromJson<Map<String, String>>(paramsJson, EventParamsTypeToken().type)
                } catch (e: Exception) {
                    converters.loge(true, e)
                    null
                }
                list.add(Event(guid, name, occurredAt, campaignId, params))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    override fun insert(event: Event) {
        database.assertNotSuspendingTransaction()
        // Without setTransactionSuccessful, endTransaction rolls the insert back, so a throwing
        // bind leaves the table unchanged.
        database.beginTransaction()
        try {
            insertAdapter.insert(event)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun deleteById(guid: String?) {
        database.assertNotSuspendingTransaction()
        val statement = deleteByGuidStatement.acquire()
        // A null guid binds NULL, and since guid = NULL never matches in SQL, that call deletes no
        // rows.
        if (guid == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, guid)
        }
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            // Releasing inside finally returns the shared statement for the next deleteById even
            // when the delete throws.
            deleteByGuidStatement.release(statement)
        }
    }

    class DeleteByGuidStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM events WHERE guid = ?"
    }

    class DeleteAllStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM events"
    }
}
