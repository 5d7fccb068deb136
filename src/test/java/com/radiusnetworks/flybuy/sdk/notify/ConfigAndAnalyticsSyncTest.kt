/*
 * Covers the config sync and the analytics upload by calling each worker's doWork directly,
 * blocking, against the server held by FlyBuyServerRule. Config tests check that the returned
 * config is kept on NotifyManager and that a second sync sends no request. Upload tests store
 * events in the Room event table, run AnalyticsSyncWorker and count the requests to
 * /notify/events. They then check which server answers lead to success, retry or failure, and
 * which events stay stored.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.content.Intent
import android.os.Looper
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.radiusnetworks.flybuy.api.model.AppConfig
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.notify.analytics.AnalyticsSyncWorker
import com.radiusnetworks.flybuy.sdk.notify.model.NotificationEventType
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.sync.SyncWorker
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class ConfigAndAnalyticsSyncTest {
    @get:Rule
    val flyBuy = FlyBuyServerRule()
    private val server get() = flyBuy.server
    private val app get() = flyBuy.app
    private val events = NotifyDatabase.getInstance(flyBuy.app).eventDao()
    private val beaconUUID = UUID.fromString("a7ae2eb7-1f00-4168-b99b-a749bac1ca64")

    /**
     * Runs doWork on the test thread without WorkManager scheduling, so each call is exactly one
     * sync attempt.
     */
    private fun syncConfig() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    private fun uploadEvents() = runBlocking { TestListenableWorkerBuilder<AnalyticsSyncWorker>(app).build().doWork() }

    /**
     * Every event is a notification_triggered event for site 10; only the id and campaign vary.
     */
    private fun event(id: String, campaignId: Int = 1) = Event(
        id, NotificationEventType.notification_triggered, OffsetDateTime.now(), campaignId, mapOf("site_id" to "10")
    )

    // the event store is used off the main thread, as the app uses it
    private fun storedEvents() = runBlocking(Dispatchers.IO) { events.getAll() }

    private fun store(vararg ids: String) = runBlocking(Dispatchers.IO) { ids.forEach { events.insert(event(it)) } }

    /**
     * Counts upload requests by path suffix; each chunk is one request.
     */
    private fun eventUploads() = server.requests().count { it.endsWith("/notify/events") }

    @Test
    fun bootSchedulesTheConfigSyncThatKeepsTheConfig() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The boot broadcast is handled on the main looper, which must be idled before the
        // receiver runs and enqueues the unique sync work.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(flyBuy.uniqueWork("FLYBUY_SYNC_WORK").isNotEmpty())

        server.setAppConfig("""{"beaconUUID":"$beaconUUID","analyticsEventLimit":5,"defaultGeofenceRadiusMeters":150}""")
        assertEquals(Result.success(), syncConfig())
        assertEquals(AppConfig(beaconUUID, 5, 150), NotifyManager.getInstance().config)

        // With a config already kept, the second sync must not ask the server again.
        val asked = server.requests().size
        assertEquals(Result.success(), syncConfig())
        assertEquals(asked, server.requests().size)
    }

    @Test
    fun configSyncFailsWhileTheServerErrsAndNoConfigIsKept() {
        server.failWith(500)
        // A 500 answer fails the sync and leaves NotifyManager without any config.
        assertEquals(Result.failure(), syncConfig())
        assertNull(NotifyManager.getInstance().config)
    }

    @Test
    fun loggedEventsAreUploadedInChunksWithTheAppInstanceId() {
        val operation = NotifyManager.getInstance().notifyEventOperation
        // logEvent stores the events in the background and schedules the unique analytics work.
        // The 25 events later go out as two upload requests.
        repeat(25) { operation.logEvent(event("event-$it")) }
        flyBuy.eventually { storedEvents().size == 25 && flyBuy.uniqueWork("FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK").isNotEmpty() }

        val appInstanceId = FlyBuyCore.appInstanceID
        // Configuring again must keep the same app instance id, which every uploaded event has to
        // carry.
        FlyBuyCore.configure(app)
        assertEquals(appInstanceId, FlyBuyCore.appInstanceID)

        assertEquals(Result.success(), uploadEvents())
        assertEquals(2, eventUploads())
        val accepted = server.acceptedEvents()
        assertEquals((0 until 25).map { "event-$it" }.toSet(), accepted.map { it["id"].asString }.toSet())
        assertTrue(accepted.all { it["appInstanceId"].asString == appInstanceId.toString() && it["type"].asString == "notification_triggered" })
        // Accepted events are deleted from the local table.
        assertEquals(emptyList<Event>(), storedEvents())
    }

    @Test
    fun aRefusedChunkIsKeptAndRetried() {
        // A limit of 3 splits the four events stored below into two chunks.
        server.setAppConfig("""{"analyticsEventLimit":3}""")
        syncConfig()
        store("first")
        assertEquals(Result.success(), uploadEvents())

        store("a", "b", "c", "first")
        // The chunk holding the already accepted id is refused and the run asks for a retry. Only
        // "first" stays stored, while a, b and c are accepted and removed.
        assertEquals(Result.retry(), uploadEvents())
        assertEquals(listOf("first"), storedEvents().map { it.guid })
        assertEquals(setOf("first", "a", "b", "c"), server.acceptedEvents().map { it["id"].asString }.toSet())
    }

    @Test
    fun uploadResultFollowsTheErrorCode() {
        store("kept")
        server.failWith(503)
        // 503 ends the upload as a failure, while 404 and a closed server each ask for a retry.
        // The event stays stored through all three.
        assertEquals(Result.failure(), uploadEvents())
        server.failWith(404)
        assertEquals(Result.retry(), uploadEvents())
        server.close()
        assertEquals(Result.retry(), uploadEvents())
        assertEquals(1, storedEvents().size)
    }
}
