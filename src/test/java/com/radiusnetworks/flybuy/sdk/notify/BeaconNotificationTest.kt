/*
 * Drives the beacon path end to end under Robolectric. setUp fetches an app config holding the
 * beacon UUID and stores two campaigns tied to site 10 (beacon minor 3): campaign 1 for the beacon
 * site and campaign 2 for area of interest 70 (beacon major 7). Each test starts a
 * BeaconScanWorker or BeaconService and reads the filters handed to the shadow LE scanner. It then
 * feeds hand-built scan results straight to the registered callbacks and checks the posted
 * notifications, the stored analytics events, and whether the scan is kept, restarted or stopped.
 * Worker tests wait through eventually because the worker runs on its own thread.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.testing.TestWorkerBuilder
import com.google.common.util.concurrent.ListenableFuture
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType.beacon_area_of_interest
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType.beacon_site
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanWorker
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconService
import com.radiusnetworks.flybuy.sdk.notify.beacon.parseBeaconIdentifiers
import com.radiusnetworks.flybuy.sdk.notify.beacon.toScanFilter
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyBeaconRegion
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class BeaconNotificationTest {
    @get:Rule
    val flyBuy = FlyBuyServerRule()
    private val app get() = flyBuy.app
    private val database = NotifyDatabase.getInstance(flyBuy.app)
    private val notifications = flyBuy.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val adapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * Looked up on each use, so that it is read from the adapter as it currently stands, including
     * after a test turns the adapter off and on again.
     */
    private val scanner get() = shadowOf(adapter.bluetoothLeScanner)
    private val beaconUUID = UUID.fromString("a7ae2eb7-1f00-4168-b99b-a749bac1ca64")

    companion object {
        /** A scan result carrying the beacon's manufacturer record, cut to length bytes. */
        fun beaconResult(uuid: UUID, major: Int, minor: Int, length: Int = 23): ScanResult {
            // Builds the 23 bytes that follow the company id: two prefix bytes, the UUID as 16
            // big-endian bytes, major and minor as 2 bytes each, and a measured power of -59.
            // copyOf then cuts or zero-pads to length, so length 22 drops the power byte.
            val data = ByteBuffer.allocate(23).put(0x02).put(0x15)
                .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits)
                .putShort(major.toShort()).putShort(minor.toShort()).put(-59).array().copyOf(length)
            // Wraps the data as one manufacturer-specific AD structure. The leading byte counts
            // the 0xFF type byte, the two company id bytes and the data (23 + 3 = 26). 0x4C 0x00
            // is company id 76 in little-endian order, the id the filters check.
            val record = byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), 0x4C, 0x00) + data
            // parseFromBytes is hidden from apps, so it is reached by reflection to get a
            // ScanRecord parsed by the platform's own code.
            val scanRecord = ReflectionHelpers.callStaticMethod<ScanRecord>(
                ScanRecord::class.java, "parseFromBytes", ClassParameter.from(ByteArray::class.java, record)
            )
            return ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), scanRecord, -60, 0)
        }
    }

    @Before
    fun setUp() {
        // Every scanning test needs an enabled adapter; noScanWithoutWhatItNeeds turns it off on
        // purpose for one case.
        shadowOf(adapter).setEnabled(true)
        flyBuy.server.setAppConfig("""{"beaconUUID":"$beaconUUID"}""")
        // The worker and the service take the beacon UUID from the fetched app config, so the
        // fetch must finish before any scan starts.
        runBlocking { FlyBuyCore.config.fetch { _, _ -> } }
        runBlocking {
            // Site 10 lists both campaign ids, and area 70 maps to major 7. A beacon with major 7
            // and minor 3 therefore matches both campaigns.
            database.campaignDao().upsert(campaign(1, beacon_site), campaign(2, beacon_area_of_interest, interestAreaId = 70))
            database.areaOfInterestDao().upsert(AreaOfInterest(70, 7))
            database.siteDao().insertSites(Site(10, 5f, "40.0", "-75.0", listOf(1, 2), 3))
        }
    }

    private fun startWorker(): Pair<BeaconScanWorker, ListenableFuture<ListenableWorker.Result>> {
        // The single-thread executor runs the work apart from the test thread, so startWork hands
        // back a future the test can wait on.
        val worker = TestWorkerBuilder<BeaconScanWorker>(app, Executors.newSingleThreadExecutor()).build()
        val result = worker.startWork()
        // Returns once the scan has registered a callback, or once the worker has already finished
        // without scanning, as in noScanWithoutWhatItNeeds.
        flyBuy.eventually { scanner.scanCallbacks.isNotEmpty() || result.isDone }
        return worker to result
    }

    private fun deliver(result: ScanResult) =
        scanner.scanCallbacks.toList().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }

    /**
     * Campaign notifications are posted under this tag, with the campaign id as the notification
     * id; null means none was posted.
     */
    private fun campaignNotification(campaignId: Int): Notification? =
        shadowOf(notifications).getNotification("flybuy_notify_campaign", campaignId)

    /**
     * Read on the IO dispatcher rather than on the test thread.
     */
    private fun storedEvents() = runBlocking(Dispatchers.IO) { database.eventDao().getAll() }

    @Test
    fun aBeaconOfTheAreaPostsBothCampaigns() {
        val (_, result) = startWorker()
        val scan = scanner.activeScans.single()
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scan.scanSettings()?.scanMode)
        val masks = scan.scanFilters().map { it.manufacturerDataMask!!.toList() }
        assertEquals(2, masks.size)
        // Every filter fixes all 16 UUID bytes (mask indexes 2 to 17). Exactly one also fixes the
        // major's high byte while leaving the minor's high byte open, which is the filter for area
        // 70's major 7.
        assertTrue(masks.all { mask -> (2..17).all { mask[it] == 0xFF.toByte() } })
        assertEquals(1, masks.count { mask -> mask[18] == 0xFF.toByte() && mask[20] == 0.toByte() })

        // Major 7 and minor 3 match both campaigns. Each launch intent carries site 10 and the
        // beacon's major and minor, and each campaign counts as notified today.
        deliver(beaconResult(beaconUUID, 7, 3))
        for (campaignId in listOf(1, 2)) {
            val launch = shadowOf(campaignNotification(campaignId)!!.contentIntent).savedIntent
            assertEquals(10, launch.getIntExtra("extra_notify_site_id", 0))
            assertEquals(7, launch.getIntExtra("extra_notify_beacon_major", 0))
            assertEquals(3, launch.getIntExtra("extra_notify_beacon_minor", 0))
            assertTrue(NotifyManager.getInstance().notifyOperation.wasNotifiedToday(campaignId))
        }
        // Events are written in the background, so the test waits for both rows.
        flyBuy.eventually { storedEvents().size == 2 }
        assertTrue(storedEvents().all { it.params == mapOf("site_id" to "10", "beacon_major" to "7", "beacon_minor" to "3") })
        // nothing is left to notify, so the restarted scan ends the worker
        assertEquals(ListenableWorker.Result.success(), result.get(10, TimeUnit.SECONDS))
        assertTrue(scanner.activeScans.isEmpty())
    }

    @Test
    fun anotherMajorPostsOnlyTheSiteCampaignAndScansAgain() {
        startWorker()
        // Major 8 misses the area's major 7, but minor 3 still matches site 10, so only campaign 1
        // posts.
        deliver(beaconResult(beaconUUID, 8, 3))
        assertTrue(campaignNotification(1) != null)
        assertNull(campaignNotification(2))
        val scan = scanner.activeScans.single()
        // After the site campaign posts, the scan is restarted with only the area filter left.
        assertEquals(1, scan.scanFilters().size)

        // deliver bypasses filter matching, so the worker itself must drop both results. The
        // 22-byte record lacks the power byte and does not parse, and the full 8/3 record matches
        // no campaign still open.
        deliver(beaconResult(beaconUUID, 8, 3, length = 22))
        deliver(beaconResult(beaconUUID, 8, 3))
        assertEquals(1, shadowOf(notifications).size())
        // results that mark no campaign seen leave the scan running, not started again
        assertSame(scan, scanner.activeScans.single())
    }

    @Test
    fun noScanWithoutWhatItNeeds() {
        // The setups run one after another and are not undone, apart from the adapter. They give,
        // in turn, no beacon UUID, a denied scan permission, a disabled adapter, and both
        // campaigns notified today.
        val setups = listOf<() -> Unit>(
            { flyBuy.server.setAppConfig("{}"); runBlocking { FlyBuyCore.config.fetch { _, _ -> } } },
            { shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN) },
            { shadowOf(adapter).setEnabled(false) },
            { runBlocking { listOf(1, 2).forEach { NotifyManager.getInstance().notifyOperation.localCampaignsRepository.setLastNotified(it, org.threeten.bp.Instant.now()) } } }
        )
        for (setup in setups) {
            setup()
            val (_, result) = startWorker()
            assertEquals(ListenableWorker.Result.success(), result.get(10, TimeUnit.SECONDS))
            // Re-enabled before scanner is read, since the scanner is taken from the adapter.
            shadowOf(adapter).setEnabled(true)
            assertTrue(scanner.activeScans.isEmpty())
        }
    }

    @Test
    fun stoppingTheWorkerStopsTheScan() {
        val (worker, result) = startWorker()
        assertEquals(1, scanner.activeScans.size)
        // The worker must end its future with success and stop its scan even when it is stopped
        // from outside.
        worker.stop(0)
        assertEquals(ListenableWorker.Result.success(), result.get(10, TimeUnit.SECONDS))
        assertTrue(scanner.activeScans.isEmpty())
    }

    @Test
    fun beaconServiceScansUntilStopped() {
        // Each extra name becomes a boolean extra set to true; with no names the intent carries no
        // command.
        fun command(vararg extras: String) = Intent(app, BeaconService::class.java).apply { extras.forEach { putExtra(it, true) } }
        // The start command alone brings up a scan with both campaign filters.
        val controller = Robolectric.buildService(BeaconService::class.java, command(BeaconService.EXTRA_BEACON_SERVICE_START_SCANNING))
            .create().startCommand(0, 1)
        assertEquals(2, scanner.activeScans.single().scanFilters().size)

        // withIntent sends a second command to the same running instance; it must end the scan and
        // stop the service itself.
        controller.withIntent(command(BeaconService.EXTRA_BEACON_SERVICE_STOP_SCANNING)).startCommand(0, 2)
        assertTrue(scanner.activeScans.isEmpty())
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)

        // A start with neither extra makes the service stop itself at once.
        val idle = Robolectric.buildService(BeaconService::class.java, command()).create().startCommand(0, 3)
        assertTrue(shadowOf(idle.get()).isStoppedBySelf)
    }

    @Test
    fun filtersAndIdentifiersFollowTheBeaconLayout() {
        val filter = NotifyBeaconRegion(1, beaconUUID, 7, 3).toScanFilter()
        // 76 is 0x004C, the company id written by beaconResult.
        assertEquals(76, filter.manufacturerId)
        val data = filter.manufacturerData!!
        // The manufacturer data puts the UUID at bytes 2 to 17, then major 7 and minor 3
        // big-endian at bytes 18 to 21.
        assertArrayEquals(ByteBuffer.allocate(16).putLong(beaconUUID.mostSignificantBits).putLong(beaconUUID.leastSignificantBits).array(), data.copyOfRange(2, 18))
        assertEquals(listOf<Byte>(0, 7, 0, 3), data.copyOfRange(18, 22).toList())
        // Byte 0 and the power byte at 22 are masked out, so they never block a match.
        assertEquals(listOf<Byte>(0, 0), filter.manufacturerDataMask!!.let { listOf(it[0], it[22]) })

        assertTrue(filter.matches(beaconResult(beaconUUID, 7, 3)))
        assertFalse(filter.matches(beaconResult(beaconUUID, 7, 4)))
        // a UUID that differs from the region's in every byte but the lowest bit
        val other = UUID(beaconUUID.mostSignificantBits xor 0x7E7E7E7E7E7E7E7EL, beaconUUID.leastSignificantBits)
        assertFalse(filter.matches(beaconResult(other, 7, 3)))

        // 0xABCD is 43981. toShort stores it as a negative short, so reading 0xABCD back shows
        // that the parser reads major and minor as unsigned values.
        val identifiers = beaconResult(beaconUUID, 0x1234, 0xABCD).parseBeaconIdentifiers()!!
        assertEquals(listOf(beaconUUID, 0x1234, 0xABCD, (-59).toByte()), listOf(identifiers.uuid, identifiers.major, identifiers.minor, identifiers.measuredPower))
        // A record one byte short yields null rather than partial identifiers.
        assertNull(beaconResult(beaconUUID, 7, 3, length = 22).parseBeaconIdentifiers())
    }
}
