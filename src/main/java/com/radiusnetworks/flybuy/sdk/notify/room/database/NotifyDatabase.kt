/*
 * Defines the Room database named notify_db, which holds sites, campaigns, events and trigger
 * events and has one DAO per kind of data. getInstance reads the volatile instance and, if it is
 * unset, calls openOrRecreate inside a lock. openOrRecreate builds the database through
 * buildDatabase and opens it at once, so schema and migration errors show up there rather than on
 * a later DAO call. buildDatabase registers the migrations from version 1 to 2 and from 2 to 3.
 * Any other version gap drops and recreates the tables.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.room.Converters
import com.radiusnetworks.flybuy.sdk.notify.room.dao.AreaOfInterestDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.TriggerEventDao
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.room.domain.TriggerEvent

/**
 * The version must equal the end version of the last registered migration. If it is raised without
 * adding a matching Migration in buildDatabase, fallbackToDestructiveMigration wipes the stored
 * rows.
 */
@Database(
    entities = [
        Site::class, Campaign::class, Event::class, TriggerEvent::class],
    version = 3
)
/**
 * Room looks in Converters for field types it cannot store directly, such as CampaignContent,
 * List<Int>, Map and the threeten time types.
 */
@TypeConverters(Converters::class)
internal abstract class NotifyDatabase : RoomDatabase() {
    abstract fun areaOfInterestDao(): AreaOfInterestDao
    abstract fun siteDao(): SiteDao
    abstract fun campaignDao(): CampaignDao
    abstract fun eventDao(): EventDao
    abstract fun triggerEventDao(): TriggerEventDao


    companion object {

        /**
         * Makes the unlocked first read in getInstance see a database that another thread stored.
         */
        @Volatile
        private var instance: NotifyDatabase? = null

        /**
         * Rebuilds campaigns without the beaconTriggeredAt column and moves each non-null value
         * into its own trigger_events row. The column is removed by renaming, recreating and
         * copying the table.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The old table is renamed first so the new table can take the name, while the old
                // rows stay readable for both copies below.
                database.execSQL("ALTER TABLE `campaigns` RENAME TO `old_campaigns`")

                // Columns and nullability must match what Room expects for Campaign at version 2,
                // or Room's schema check fails after the migration.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `campaigns` (`id` INTEGER NOT NULL, `interestAreaId` INTEGER, `targetingType` TEXT NOT NULL, `startDay` TEXT NOT NULL, `endDay` TEXT NOT NULL, `repeatability` TEXT NOT NULL, `geofenceRadiusMeters` INTEGER, `content` TEXT NOT NULL, PRIMARY KEY(`id`))"
                )
                database.execSQL(
                    "INSERT INTO `campaigns` (`id`, `interestAreaId`, `targetingType`, `startDay`, `endDay`, `repeatability`, `geofenceRadiusMeters`, `content`) " +
                            "SELECT `id`, `interestAreaId`, `targetingType`, `startDay`, `endDay`, `repeatability`, `geofenceRadiusMeters`, `content` FROM `old_campaigns`"
                )

                // For example, an old_campaigns row with id 7 and a beaconTriggeredAt value
                // becomes a trigger_events row with campaignId 7, the same text as lastTriggeredAt
                // and an auto-assigned id. Rows whose value is null are skipped because
                // lastTriggeredAt is NOT NULL.
                database.execSQL("CREATE TABLE IF NOT EXISTS `trigger_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `campaignId` INTEGER NOT NULL, `lastTriggeredAt` TEXT NOT NULL)")
                database.execSQL("INSERT INTO `trigger_events` (`campaignId`, `lastTriggeredAt`) SELECT `id`, `beaconTriggeredAt` FROM `old_campaigns` WHERE `beaconTriggeredAt` IS NOT NULL")
                // The old table is dropped only after both copies have read from it.
                database.execSQL("DROP TABLE old_campaigns")

            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite needs a default to add a NOT NULL column, and DEFAULT 0 gives every
                // existing campaign false for both flags.
                database.execSQL("ALTER TABLE `campaigns` ADD COLUMN `deferOnPickup` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE `campaigns` ADD COLUMN `isDeferred` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Only configures the database and does not open it. A version 1 file runs MIGRATION_1_2
         * and then MIGRATION_2_3.
         */
        fun buildDatabase(context: Context): NotifyDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                NotifyDatabase::class.java, "notify_db"
            )
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Uses double-checked locking. The second null check inside the lock stops two threads
         * that both saw null from each building a database.
         */
        fun getInstance(context: Context): NotifyDatabase {
            return instance ?: synchronized(this) {
                (instance ?: openOrRecreate(context).also { instance = it })
            }
        }

        // If the database cannot be opened, it is deleted and built again. instance is set only
        // after the open, so getInstance never hands out a database that is then closed here.
        fun openOrRecreate(context: Context) : NotifyDatabase {
            // Touching writableDatabase below forces the real open, including creation and
            // migrations, to happen inside this try.
            var database = buildDatabase(context)
            try {
                database.openHelper.writableDatabase
            }
            catch (e : Exception) {
                loge(this, true, e, "Database there was an error during DB opening => trying to destroy and recreate")
                // The helper is closed before the file is deleted so the failed connection no
                // longer holds it.
                database.openHelper.close()
                // deleteDatabase removes the file together with its journal and side files. Only
                // when it reports success is a fresh database built and opened on the empty path.
                if (SQLiteDatabase.deleteDatabase(context.getDatabasePath("notify_db"))){
                    database = buildDatabase(context)
                    // This second open is outside the try, so an exception here reaches the
                    // caller.
                    database.openHelper.writableDatabase
                }
            }

            // This assignment also replaces the shared instance when openOrRecreate is called
            // directly, not through getInstance.
            instance = database
            return database
        }

    }


}
