/*
 * Implements the Room database for Notify. createOpenHelper gives Room a version-3 delegate that
 * creates five tables, drops them, forwards create and open callbacks, and validates only that
 * each table exists. The TABLES array is shared by dropping, validation, the invalidation tracker
 * and clearAllTables, so a table added to the schema must be added there too. Each DAO is created
 * on first request and reused afterwards.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.radiusnetworks.flybuy.sdk.notify.room.dao.AreaOfInterestDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.AreaOfInterestDaoImpl;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDaoImpl;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.RoomEventDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDaoImpl;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.TriggerEventDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.TriggerEventDaoImpl;

/**
 * The NotifyDatabase that Room finds by name. Version 3 creates the same tables that the
 * migrations from versions 1 and 2 leave, so every path ends with one schema.
 */
public final class NotifyDatabase_Impl extends NotifyDatabase {
    /**
     * These are the five tables the DAOs use; each loop below works through this array.
     */
    private static final String[] TABLES = {"campaigns", "trigger_events", "sites", "events", "areas_of_interest"};

    /**
     * volatile makes a DAO written inside the synchronized block visible to threads that read the
     * field without the lock.
     */
    private volatile AreaOfInterestDao areaOfInterestDao;
    private volatile SiteDao siteDao;
    private volatile CampaignDao campaignDao;
    private volatile EventDao eventDao;
    private volatile TriggerEventDao triggerEventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Room compares version 3 with the stored version and runs migrations when they differ,
        // calling createAllTables only for a new file.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // deferOnPickup and isDeferred default to 0, so an insert that omits them stores
                // false.
                db.execSQL("CREATE TABLE IF NOT EXISTS `campaigns` (`id` INTEGER NOT NULL, `interestAreaId` INTEGER, `targetingType` TEXT NOT NULL, `startDay` TEXT NOT NULL, `endDay` TEXT NOT NULL, `repeatability` TEXT NOT NULL, `geofenceRadiusMeters` INTEGER, `content` TEXT NOT NULL, `deferOnPickup` INTEGER NOT NULL DEFAULT 0, `isDeferred` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                // AUTOINCREMENT ids are never reused, even after rows are deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `trigger_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `campaignId` INTEGER NOT NULL, `lastTriggeredAt` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sites` (`id` INTEGER NOT NULL, `distanceMeters` REAL NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL, `campaignIds` TEXT NOT NULL, `beaconMinor` INTEGER, PRIMARY KEY(`id`))");
                // guid is the primary key, so a second event with the same guid conflicts with the
                // first.
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`guid` TEXT NOT NULL, `name` TEXT NOT NULL, `occurredAt` TEXT NOT NULL, `campaignId` INTEGER NOT NULL, `params` TEXT NOT NULL, PRIMARY KEY(`guid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `areas_of_interest` (`id` INTEGER NOT NULL, `beaconMajor` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The master table stores IDENTITY_HASH, which Room checks on every later open.
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets this run on a file that lacks some of the tables.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when no callback was added to the builder.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The open database must be stored before the invalidation tracker starts, since
                // the tracker works on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            // Every table that the DAOs use must be there.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    // The table name is bound as a parameter, and try-with-resources closes each
                    // cursor, even on early return.
                    try (Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new Object[]{table})) {
                        // An empty result means the table is absent, and Room then rejects the
                        // open with this message. Columns are not compared, so a table with other
                        // columns still passes.
                        if (!cursor.moveToFirst()) {
                            return new RoomOpenHelper.ValidationResult(false, "missing table " + table);
                        }
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build());
    }

    /**
     * This hash is written into the master table on create; changing it makes existing databases
     * fail the identity check.
     */
    private static final String IDENTITY_HASH = "notify_db_3";

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread, unless main-thread queries were
        // allowed.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The deletes run in one transaction, so either all five tables are emptied or, if a
            // delete throws, none are.
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public AreaOfInterestDao areaOfInterestDao() {
        // The field is checked once without the lock and again inside it, so each DAO is built at
        // most once per database and later reads skip locking.
        if (areaOfInterestDao == null) {
            synchronized (this) {
                if (areaOfInterestDao == null) {
                    areaOfInterestDao = new AreaOfInterestDaoImpl(this);
                }
            }
        }
        return areaOfInterestDao;
    }

    @Override
    public SiteDao siteDao() {
        if (siteDao == null) {
            synchronized (this) {
                if (siteDao == null) {
                    siteDao = new SiteDaoImpl(this);
                }
            }
        }
        return siteDao;
    }

    @Override
    public CampaignDao campaignDao() {
        if (campaignDao == null) {
            synchronized (this) {
                if (campaignDao == null) {
                    campaignDao = new CampaignDaoImpl(this);
                }
            }
        }
        return campaignDao;
    }

    @Override
    public EventDao eventDao() {
        if (eventDao == null) {
            synchronized (this) {
                if (eventDao == null) {
                    eventDao = new RoomEventDao(this);
                }
            }
        }
        return eventDao;
    }

    @Override
    public TriggerEventDao triggerEventDao() {
        if (triggerEventDao == null) {
            synchronized (this) {
                if (triggerEventDao == null) {
                    triggerEventDao = new TriggerEventDaoImpl(this);
                }
            }
        }
        return triggerEventDao;
    }
}
