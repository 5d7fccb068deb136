package com.radiusnetworks.flybuy.sdk.notify

import com.google.android.gms.location.GeofencingDevice
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.notify.operation.FetchAreaOfInterestById
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class NotifySyncTest {
    @get:Rule
    val flyBuy = FlyBuyServerRule()
    private val server get() = flyBuy.server
    private val manager = NotifyManager.getInstance()
    private val database = NotifyDatabase.getInstance(flyBuy.app)

    companion object {
        const val LATITUDE = 40.0
        const val LONGITUDE = -75.0

        // Builds one campaign as the server sends it, active from yesterday to tomorrow so that it
        // counts as current today. A null title, radius, metadata or interestAreaId becomes JSON
        // null, and metadata text is sent as a JSON string with its inner quotes escaped, so
        // {"offer":"bogo"} arrives as a string holding JSON.
        fun campaignJson(
            id: Int, type: String, repeatability: String = "daily", radius: Int? = null,
            title: String? = "Campaign $id", metadata: String? = null, interestAreaId: Int? = null,
            deferOnPickup: Boolean = false
        ) = """{"id":$id,"interestAreaId":$interestAreaId,"targetingType":"$type",
            "startDay":"${LocalDate.now().minusDays(1)}","endDay":"${LocalDate.now().plusDays(1)}",
            "repeatability":"$repeatability","geofenceRadiusMeters":$radius,"deferOnPickup":$deferOnPickup,
            "content":{"notification":{"title":${title?.let { "\"$it\"" }},"body":"Body $id"},
            "deepLinkUrl":"app://campaign/$id","metadata":${metadata?.let { "\"" + it.replace("\"", "\\\"") + "\"" }}}}"""

        // Blocks until sync reports or 10 seconds pass, and returns the reported error, or null on
        // success; check throws IllegalStateException on a timeout. The callback sets result
        // before it counts down, so the write is visible once await returns.
        fun NotifyManager.syncNear(latitude: Double, longitude: Double, radius: Float): SdkError? {
            val done = CountDownLatch(1)
            var result: SdkError? = null
            sync(CircularRegion(latitude, longitude, radius)) {
                result = it
                done.countDown()
            }
            check(done.await(10, TimeUnit.SECONDS)) { "sync did not finish" }
            return result
        }
    }

    /**
     * Serves three campaigns of different targeting types, two interest areas and four sites at
     * growing distance. Inside the 2000 m circle the tests use, sites 10, 11 and 12 fall inside
     * and site 13 does not.
     */
    private fun serveCampaignsAndSites(minSyncIntervalSeconds: Long) {
        server.addCampaign(campaignJson(1, "geofence_approach", radius = 120, metadata = """{"offer":"bogo"}"""))
        server.addCampaign(campaignJson(2, "beacon_site"))
        server.addCampaign(campaignJson(3, "beacon_area_of_interest", "once", title = null, metadata = "[1,2]", interestAreaId = 7))
        server.addInterestArea(7, 70)
        server.addInterestArea(8, 80)
        server.setMinSyncIntervalSeconds(minSyncIntervalSeconds)
        // about 100 m, 500 m, 1.5 km and 5 km north of the point
        server.addSite(10, LATITUDE + 0.0009, LONGITUDE, listOf(1, 2), 3)
        // Added before site 11 although it lies farther away, so the stored order 10, 11, 12
        // checked below cannot come from insertion order alone.
        server.addSite(12, LATITUDE + 0.0135, LONGITUDE, listOf(3), 5)
        server.addSite(11, LATITUDE + 0.0045, LONGITUDE, listOf(1), null)
        server.addSite(13, LATITUDE + 0.045, LONGITUDE, listOf(1), 6)
    }

    @Test
    fun syncStoresCampaignsSitesAndGeofences() = runBlocking {
        serveCampaignsAndSites(minSyncIntervalSeconds = 3600)
        // The 3600 s interval means the repeat sync at the end of this test must be skipped.
        assertNull(manager.syncNear(LATITUDE, LONGITUDE, 2000f))

        val campaigns = database.campaignDao().getAll().associateBy { it.id }
        assertEquals(setOf(1, 2, 3), campaigns.keys)
        // The metadata string of campaign 1 is expected to be parsed into a map, while the "[1,2]"
        // of campaign 3, which is not a JSON object, is expected to come back null.
        assertEquals(mapOf("offer" to "bogo"), campaigns.getValue(1).content.metadata)
        assertEquals("Title", campaigns.getValue(3).content.notification.title)
        assertNull(campaigns.getValue(3).content.metadata)
        // Interest area 7 was served with 70, which the fetch is expected to return as
        // beaconMajor.
        assertEquals(70, FetchAreaOfInterestById(manager.notifyOperation, 7)()?.beaconMajor)

        val sites = database.siteDao().getAllSites()
        // Only the three sites within 2000 m are stored, nearest first; site 10 is about 100 m
        // off, hence the 95 to 105 m band. Geofences are expected only for campaign 1, the
        // geofence_approach one, at the in-range sites that list it, with ids of the form
        // campaign:site.
        assertEquals(listOf(10, 11, 12), sites.map { it.id })
        assertTrue(sites[0].distanceMeters in 95f..105f)
        assertEquals(listOf("1:10", "1:11"), GeofencingDevice.registeredRequestIds(flyBuy.app))
        assertTrue(flyBuy.uniqueWork("FLYBUY_NOTIFY_BEACON_SCAN_WORK").isNotEmpty())

        // A second sync inside the interval must succeed without sending any request to the
        // server.
        val asked = server.requests().size
        assertNull(manager.syncNear(LATITUDE, LONGITUDE, 2000f))
        assertEquals(asked, server.requests().size)
    }

    @Test
    fun serverErrorReachesTheCallerAndKeepsTheStore() = runBlocking {
        // With a zero interval the second sync does reach the server, which by then answers 503.
        serveCampaignsAndSites(minSyncIntervalSeconds = 0)
        assertNull(manager.syncNear(LATITUDE, LONGITUDE, 2000f))
        server.failWith(503)

        // The 503 comes back as the code of the SdkError, and the three campaigns and three sites
        // from the first sync stay stored.
        assertEquals(503, manager.syncNear(LATITUDE, LONGITUDE, 2000f)?.code)
        assertEquals(3, database.campaignDao().getAll().size)
        assertEquals(3, database.siteDao().getAllSites().size)
    }

    @Test
    fun noBeaconScanWithoutACampaignThatMayNotify() {
        // Only a geofence_approach campaign with no sites is served, and no beacon scan work may
        // be queued.
        server.addCampaign(campaignJson(1, "geofence_approach"))
        assertNull(manager.syncNear(LATITUDE, LONGITUDE, 2000f))
        assertTrue(flyBuy.uniqueWork("FLYBUY_NOTIFY_BEACON_SCAN_WORK").isEmpty())
    }
}
