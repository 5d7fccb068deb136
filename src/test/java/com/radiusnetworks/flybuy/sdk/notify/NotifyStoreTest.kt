/*
 * Exercises the notify store directly, without the server rule. It covers the Room database
 * notify_db at version 3, its migration from version 1, and its rebuild from an unreadable file.
 * It also covers the operations on NotifyManager.notifyOperation that keep campaigns,
 * last-notified times and cached sites and areas. Each test writes rows through the DAOs or the
 * local campaigns repository, runs one operation, then reads the rows back.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.NotificationManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType.beacon_area_of_interest
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType.beacon_site
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType.geofence_approach
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability.once
import com.radiusnetworks.flybuy.sdk.notify.operation.CampaignRefreshOperation
import com.radiusnetworks.flybuy.sdk.notify.operation.CampaignSeenOperation
import com.radiusnetworks.flybuy.sdk.notify.operation.FetchAreaOfInterestById
import com.radiusnetworks.flybuy.sdk.notify.operation.FetchSiteById
import com.radiusnetworks.flybuy.sdk.notify.operation.PurgeCampaigns
import com.radiusnetworks.flybuy.sdk.notify.operation.ResetCampaigns
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class NotifyStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = NotifyManager.getInstance()
    private val operations = manager.notifyOperation
    private val database = NotifyDatabase.getInstance(app)

    /**
     * Lists table names from sqlite_master. The sequence ends at the first null, which the lambda
     * returns once the cursor runs out of rows.
     */
    private fun tables(db: SQLiteDatabase) =
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toSet()
        }

    @Test
    fun appStartConfiguresNotify() {
        // Opens read-only the file that the app start already created.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("notify_db").path, null, SQLiteDatabase.OPEN_READONLY)
        assertEquals(3, db.version)
        assertTrue(tables(db).containsAll(listOf("campaigns", "trigger_events", "sites", "events", "areas_of_interest")))
        db.close()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notify channel is created at app start with this user-visible name.
        assertEquals("Offers nearby", notifications.getNotificationChannel("notification_channel_flybuy_notify").name)
        assertEquals(emptyList<Any>(), manager.notifyOperation.findCampaignsToNotify())
        // The null major is left out of the params, so site 1, no major and minor 3 give just two
        // keys.
        assertEquals(mapOf("site_id" to "1", "beacon_minor" to "3"), manager.notifyEventOperation.buildAnalyticsParams("1", null, 3))
    }

    @Test
    fun versionOneDatabaseUpgradesToThree() {
        // The open Room instance is closed before its file is deleted and replaced.
        database.close()
        val path = app.getDatabasePath("notify_db")
        SQLiteDatabase.deleteDatabase(path)
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            // The version 1 schema keeps the trigger time in campaigns.beaconTriggeredAt and has
            // no trigger_events table and no defer columns.
            execSQL("CREATE TABLE campaigns (id INTEGER NOT NULL PRIMARY KEY, interestAreaId INTEGER, targetingType TEXT NOT NULL, startDay TEXT NOT NULL, endDay TEXT NOT NULL, repeatability TEXT NOT NULL, geofenceRadiusMeters INTEGER, content TEXT NOT NULL, beaconTriggeredAt TEXT)")
            execSQL("CREATE TABLE sites (id INTEGER NOT NULL PRIMARY KEY, distanceMeters REAL NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, campaignIds TEXT NOT NULL, beaconMinor INTEGER)")
            execSQL("CREATE TABLE events (guid TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, occurredAt TEXT NOT NULL, campaignId INTEGER NOT NULL, params TEXT NOT NULL)")
            execSQL("CREATE TABLE areas_of_interest (id INTEGER NOT NULL PRIMARY KEY, beaconMajor INTEGER NOT NULL)")
            val content = "{\"notification\":{\"title\":\"T\",\"body\":\"B\"}}"
            // Rows 1 and 3 carry a trigger time, and row 2 has none.
            for ((id, triggeredAt) in listOf(1 to "2026-12-01T10:00:00Z", 2 to null, 3 to "2026-12-02T11:00:00Z")) {
                execSQL(
                    "INSERT INTO campaigns VALUES (?, NULL, 'beacon_site', '2026-01-01', '2027-01-01', 'daily', NULL, ?, ?)",
                    arrayOf(id, content, triggeredAt)
                )
            }
            // Marking the file as version 1 makes the next open run the migrations up to 3.
            version = 1
            close()
        }

        val upgraded = NotifyDatabase.openOrRecreate(app)
        val campaigns = runBlocking { upgraded.campaignDao().getAll() }.sortedBy { it.id }
        assertEquals(listOf(1, 2, 3), campaigns.map { it.id })
        // After the upgrade both defer flags are false. Each non-null trigger time becomes one
        // trigger_events row, and a null time becomes none.
        assertTrue(campaigns.none { it.deferOnPickup || it.isDeferred })
        assertEquals("T", campaigns[0].content.notification.title)
        assertEquals(Instant.parse("2026-12-01T10:00:00Z"), runBlocking { upgraded.triggerEventDao().getTriggerEvents(1) }.single().lastTriggeredAt)
        assertEquals(emptyList<Any>(), runBlocking { upgraded.triggerEventDao().getTriggerEvents(2) })
        assertEquals(1, runBlocking { upgraded.triggerEventDao().getTriggerEvents(3) }.size)
        assertEquals(3, upgraded.openHelper.readableDatabase.version)
    }

    @Test
    fun unreadableDatabaseIsBuiltAnew() {
        database.close()
        val path = app.getDatabasePath("notify_db")
        SQLiteDatabase.deleteDatabase(path)
        // The text is repeated so the file is longer than the 100-byte SQLite header.
        // openOrRecreate must then rebuild an empty version 3 database.
        path.writeText("this is not a database, only text that fills the header ".repeat(4))

        val rebuilt = NotifyDatabase.openOrRecreate(app)
        assertEquals(3, rebuilt.openHelper.writableDatabase.version)
        assertEquals(emptyList<Any>(), runBlocking { rebuilt.campaignDao().getAll() })
    }

    @Test
    fun campaignStoreKeepsOneRowPerCampaignAndTriggerTime() = runBlocking {
        val dao = database.campaignDao()
        dao.upsert(campaign(1, title = "old"), campaign(2))
        // Upserting id 1 again replaces its row, so three ids remain, and campaign 1 keeps the
        // newer title.
        dao.upsert(campaign(1, title = "new"), campaign(3))
        assertEquals(listOf(1, 2, 3), dao.getAll().map { it.id }.sorted())
        assertEquals("new", dao.findById(1)!!.content.notification.title)

        val store = operations.localCampaignsRepository
        // The time is truncated to whole seconds so that the stored round trip compares equal.
        val first = Instant.now().minus(2, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS)
        store.setLastNotified(1, first)
        assertEquals(first, store.getLastNotified(1))
        // Marking campaign 1 seen leaves exactly one trigger event for it, and it then counts as
        // notified today; campaign 2 has no time.
        CampaignSeenOperation(operations, 1).refresh()
        assertEquals(1, database.triggerEventDao().getTriggerEvents(1).size)
        assertTrue(operations.wasNotifiedToday(1))
        assertFalse(operations.wasNotifiedToday(2))
    }

    @Test
    fun resetPurgeAndRefreshChangeOnlyWhatTheyShould() = runBlocking {
        val dao = database.campaignDao()
        dao.upsert(campaign(1, deferOnPickup = true), campaign(2))
        val store = operations.localCampaignsRepository
        // Campaign 9 has a notify time but no campaign row.
        listOf(1, 2, 9).forEach { store.setLastNotified(it, Instant.now()) }

        // Reset drops times only for campaigns that are no longer stored.
        ResetCampaigns(operations)()
        assertNull(store.getLastNotified(9))
        assertTrue(store.getLastNotified(1) != null && store.getLastNotified(2) != null)

        // Refresh sets isDeferred from deferOnPickup, so true for 1 and false for 2.
        CampaignRefreshOperation(operations).refresh()
        assertEquals(mapOf(1 to true, 2 to false), dao.getAll().associate { it.id to it.isDeferred })

        // Purge drops the notify times of the stored campaigns too.
        PurgeCampaigns(operations)()
        assertNull(store.getLastNotified(1))
        assertNull(store.getLastNotified(2))
    }

    @Test
    fun campaignRulesPickWhatMayNotify() = runBlocking {
        val store = operations.localCampaignsRepository
        // Traced: 1 was notified yesterday and 2 (once) never, 3 targets an area, so all three may
        // notify. 4 is geofence-only and 5 starts tomorrow. 6 ended yesterday. 7 was notified
        // today, and 8 (once) was already notified.
        database.campaignDao().upsert(
            campaign(1),
            campaign(2, repeatability = once),
            campaign(3, targetingType = beacon_area_of_interest, interestAreaId = 7),
            campaign(4, targetingType = geofence_approach),
            campaign(5, startDay = LocalDate.now().plusDays(1), endDay = LocalDate.now().plusDays(3)),
            campaign(6, targetingType = geofence_approach, endDay = LocalDate.now().minusDays(1), startDay = LocalDate.now().minusDays(3)),
            campaign(7),
            campaign(8, repeatability = once)
        )
        store.setLastNotified(7, Instant.now())
        store.setLastNotified(8, Instant.now().minus(3, ChronoUnit.DAYS))
        store.setLastNotified(1, Instant.now().minus(1, ChronoUnit.DAYS))

        assertEquals(listOf(1, 2, 3), operations.findCampaignsToNotify().map { it.id }.sorted())
        // Only 4 is a geofence campaign that is still running, since 6 has ended.
        assertEquals(listOf(4), operations.findGeofenceApproachCampaigns().map { it.id })
    }

    @Test
    fun sitesAndAreasAreFoundInTheCache() = runBlocking {
        database.siteDao().insertSites(
            Site(10, 5f, "40.0", "-75.0", listOf(1, 2), 3),
            Site(11, 50f, "40.1", "-75.1", listOf(2), null)
        )
        database.areaOfInterestDao().upsert(AreaOfInterest(7, 70))

        // Sites are found by the campaign ids they list: 2 is in both sites, 1 only in site 10.
        assertEquals(listOf(10, 11), operations.findSitesContaining(2).map { it.id })
        assertEquals(listOf(10), operations.findSitesContaining(1).map { it.id })
        // 3 is no site id but site 10's beacon minor, so this lookup resolves through the minor;
        // nothing has 4.
        assertEquals(10, FetchSiteById(operations, 3)()?.id)
        assertNull(FetchSiteById(operations, 4)())
        // Area 7 gives back its beacon major 70, and unknown id 8 gives null.
        assertEquals(70, FetchAreaOfInterestById(operations, 7)()?.beaconMajor)
        assertNull(FetchAreaOfInterestById(operations, 8)())
    }
}
