/*
 * Checks geofence-triggered notifications by moving a simulated device with GeofencingDevice and
 * idling the main looper, so GeofenceBroadcastReceiver handles each transition. Campaign geofences
 * use request ids of the form campaignId:siteId around site 10. Site 10 lies 0.0009 degrees, about
 * 100 m, north of the test point 40.0, -75.0. Site geofences use the bare site id and carry their
 * NotificationInfo in the pending intent. The tests cover what is posted, the daily and once
 * rules, deferral, the group summary, radius fallbacks, malformed input, missing permissions, and
 * which geofences stay registered.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingDevice
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType.geofence_approach
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability.once
import com.radiusnetworks.flybuy.sdk.notify.NotifySyncTest.Companion.campaignJson
import com.radiusnetworks.flybuy.sdk.notify.NotifySyncTest.Companion.syncNear
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceBroadcastReceiver
import com.radiusnetworks.flybuy.sdk.notify.geofence.addGeofence
import com.radiusnetworks.flybuy.sdk.notify.geofence.createGeofencePendingIntent
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GeofenceNotificationTest {
    @get:Rule
    val flyBuy = FlyBuyServerRule()
    private val app get() = flyBuy.app
    private val manager = NotifyManager.getInstance()
    private val database = NotifyDatabase.getInstance(flyBuy.app)
    private val notifications = flyBuy.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Site 10 lists campaigns 1 and 2 and has no beacon minor.
     */
    private val site = Site(10, 100f, "40.0009", "-75.0", listOf(1, 2), null)

    private fun moveTo(latitude: Double, longitude: Double) {
        GeofencingDevice.moveTo(app, latitude, longitude)
        // The transition is delivered as a broadcast, so the looper must be idled before the
        // receiver runs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun campaignNotification(campaignId: Int): Notification? =
        shadowOf(notifications).getNotification("flybuy_notify_campaign", campaignId)

    private fun register(vararg campaigns: com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign) = runBlocking {
        database.campaignDao().upsert(*campaigns)
        database.siteDao().insertSites(site)
        // addGeofence must return null for each campaign before the test moves the device.
        campaigns.forEach { assertNull(manager.addGeofence(it, site)) }
    }

    @Test
    fun enteringACampaignGeofencePostsTheCampaignOnce() {
        flyBuy.server.addCampaign(campaignJson(1, "geofence_approach", radius = 150))
        flyBuy.server.addSite(10, 40.0009, -75.0, listOf(1), null)
        // The sync pulls campaign 1 with a 150 m radius and site 10 from the server, and registers
        // one geofence, "1:10".
        assertNull(manager.syncNear(40.0, -75.0, 1000f))
        assertEquals(listOf("1:10"), GeofencingDevice.registeredRequestIds(app))

        // From 40.0 the site is about 100 m away, inside 150 m, so the enter transition fires.
        moveTo(40.0, -75.0)
        val notification = campaignNotification(1)!!
        assertEquals("Campaign 1", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Body 1", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val launch = shadowOf(notification.contentIntent).savedIntent
        // The launch intent targets the app's main activity and marks its source as a notify
        // campaign.
        assertEquals("com.bratalia.tropicalsmoothiecafe.android.app.MainActivity", launch.component?.className)
        assertEquals("flybuy.notify.campaign", launch.getStringExtra("message_source"))
        assertEquals(1, launch.getIntExtra("extra_notify_campaign_id", 0))
        assertEquals(10, launch.getIntExtra("extra_notify_site_id", 0))

        // Posting records the notify time and removes the campaign's geofence.
        assertNotNull(manager.notifyOperation.getLastNotifiedTime(1))
        assertEquals(emptyList<String>(), GeofencingDevice.registeredRequestIds(app))
        flyBuy.eventually {
            runBlocking(Dispatchers.IO) { database.eventDao().getAll() }
                .any { it.name.name == "notification_triggered" && it.campaignId == 1 && it.params == mapOf("site_id" to "10") }
        }

        // back inside the same day: nothing new
        notifications.cancelAll()
        // The test re-registers the geofence, leaves for a point about 555 km north and comes
        // back, giving a fresh entry on the same day.
        register(campaign(1, geofence_approach))
        moveTo(45.0, -75.0)
        moveTo(40.0, -75.0)
        assertNull(campaignNotification(1))
    }

    @Test
    fun onceAndDeferredCampaignsPostNothing() {
        // Campaign 1 is a once campaign that was notified three days ago, and campaign 2 is
        // deferred, so neither may post.
        runBlocking { manager.notifyOperation.localCampaignsRepository.setLastNotified(1, org.threeten.bp.Instant.now().minusSeconds(86400 * 3)) }
        register(campaign(1, geofence_approach, once), campaign(2, geofence_approach).copy(isDeferred = true))
        moveTo(40.0, -75.0)
        assertEquals(0, shadowOf(notifications).size())
        // Both geofences are removed even though nothing was posted.
        assertEquals(emptyList<String>(), GeofencingDevice.registeredRequestIds(app))
    }

    @Test
    fun aSecondCampaignAddsTheGroupSummary() {
        register(campaign(1, geofence_approach), campaign(2, geofence_approach))
        moveTo(40.0, -75.0)
        assertNotNull(campaignNotification(1))
        assertNotNull(campaignNotification(2))
        // A second campaign notification adds a summary under its own tag with id 0, flagged as
        // the group summary.
        assertTrue(shadowOf(notifications).getNotification("flybuy_notify_campaign_group", 0).flags and Notification.FLAG_GROUP_SUMMARY != 0)
    }

    @Test
    fun aGeofenceErrorPostsNothingAndLogsItsMessage() {
        register(campaign(1, geofence_approach))
        // Only an error code is reported; the receiver must post nothing and log that code's
        // message.
        GeofencingDevice.reportError(app, GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, shadowOf(notifications).size())
        assertTrue(ShadowLog.getLogsForTag("GeofenceBroadcastReceiver").any { it.msg == "Your app has registered too many geofences." })
    }

    @Test
    fun geofenceRadiusFallsBackToTheConfigThenTo250Meters() {
        // the device 200 m north of the site
        val north200 = 40.0009 + 0.0018
        // 0.0018 degrees is about 200 m. Campaign 1's own 150 m radius misses that point, while
        // campaign 2 sets no radius and has no config default, so it gets 250 m and fires.
        register(campaign(1, geofence_approach, geofenceRadiusMeters = 150), campaign(2, geofence_approach))
        moveTo(north200, -75.0)
        assertNull(campaignNotification(1))
        assertNotNull(campaignNotification(2))

        // With a 180 m config default, campaign 3 still misses the point 200 m out. The move to
        // 45.0 first leaves every geofence, so the later move is a fresh entry.
        flyBuy.server.setAppConfig("""{"defaultGeofenceRadiusMeters":180}""")
        runBlocking { com.radiusnetworks.flybuy.sdk.FlyBuyCore.config.fetch { _, _ -> } }
        moveTo(45.0, -75.0)
        register(campaign(3, geofence_approach))
        moveTo(north200, -75.0)
        assertNull(campaignNotification(3))
    }

    @Test
    fun enteringASiteGeofencePostsTheSiteNotification() {
        val info = NotificationInfo("Welcome", "Your order is ready", mapOf("order" to "42"))
        // The pending intent packs site id "10" and the title, body and extras that the receiver
        // turns into the notification.
        addSiteGeofence(app.createGeofencePendingIntent("10", info))
        moveTo(40.0, -75.0)

        // Site notifications use their own tag and a fixed id, unlike campaign notifications.
        val notification = shadowOf(notifications).getNotification("flybuy_notify", 5141337)
        assertEquals("Welcome", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your order is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val launch = shadowOf(notification.contentIntent).savedIntent
        assertEquals("42", launch.getStringExtra("order"))
        assertEquals("flybuy.notify", launch.getStringExtra("message_source"))
        // The site id arrives here as a string, while campaign notifications carry it as an int
        // extra.
        assertEquals("10", launch.getStringExtra("extra_notify_site_id"))
    }

    @Test
    fun malformedSiteInfoPostsNothing() {
        // The notification info is cut-off JSON, so the receiver must drop the event without
        // posting.
        val intent = Intent(app, GeofenceBroadcastReceiver::class.java)
            .setAction("com.radiusnetworks.flybuy.sdk.notify.ACTION_GEOFENCE_EVENT")
            .putExtra("EXTRA_NOTIFICATION_INFO", "{\"title\": ")
        addSiteGeofence(PendingIntent.getBroadcast(app, 7, intent, PendingIntent.FLAG_MUTABLE))
        moveTo(40.0, -75.0)
        assertEquals(0, shadowOf(notifications).size())
    }

    @Test
    fun withoutPermissionsNothingIsPostedOrRemoved() {
        // With notification and background location permission denied, nothing posts. Both
        // geofences stay registered, unlike the first test, where posting removed "1:10".
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        register(campaign(1, geofence_approach))
        addSiteGeofence(app.createGeofencePendingIntent("10", NotificationInfo("Welcome", "Ready")))
        moveTo(40.0, -75.0)
        assertEquals(0, shadowOf(notifications).size())
        assertEquals(listOf("1:10", "10"), GeofencingDevice.registeredRequestIds(app))
    }

    private fun addSiteGeofence(pendingIntent: PendingIntent) {
        // An enter-only 150 m circle around site 10 that never expires.
        val geofence = Geofence.Builder().setRequestId("10").setCircularRegion(40.0009, -75.0, 150f)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
        // INITIAL_TRIGGER_ENTER fires at once if the device is already inside when the geofence is
        // added.
        LocationServices.getGeofencingClient(app).addGeofences(
            GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofence(geofence).build(),
            pendingIntent
        )
    }
}
