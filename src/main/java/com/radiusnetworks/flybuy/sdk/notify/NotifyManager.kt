/*
 * Runs FlyBuy Notify. configure opens the Notify database and builds the campaign and analytics
 * operations. sync pulls campaigns and nearby sites from the server, then arms geofences and the
 * beacon scan. showCampaignNotificationIfNotDeferred posts a campaign's notification and records
 * an analytics event. The lateinit context and operations are set only in configure, so every
 * other call needs configure first, or Kotlin throws UninitializedPropertyAccessException.
 * configure in turn needs FlyBuyCore configured, because config reads FlyBuyCore's lateinit
 * config.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.radiusnetworks.flybuy.api.model.AppConfig
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanner
import com.radiusnetworks.flybuy.sdk.notify.data.areaofinterest.AreaOfInterestDataSource
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.CampaignDataSource
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.NotifyCampaignFetcher
import com.radiusnetworks.flybuy.sdk.notify.data.events.NotifyEventSynchronizer
import com.radiusnetworks.flybuy.sdk.notify.data.events.RoomEventStore
import com.radiusnetworks.flybuy.sdk.notify.data.sites.RoomSiteRepository
import com.radiusnetworks.flybuy.sdk.notify.data.sites.SiteSyncer
import com.radiusnetworks.flybuy.sdk.notify.geofence.addCampaignSiteGeofences
import com.radiusnetworks.flybuy.sdk.notify.model.NotificationEventType
import com.radiusnetworks.flybuy.sdk.notify.operation.NotificationOperations
import com.radiusnetworks.flybuy.sdk.notify.operation.NotifyAnalyticsOperation
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.util.getLastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.notify.util.setLastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.notify.util.showCampaignNotification
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.threeten.bp.OffsetDateTime

/** FlyBuy Notify: campaigns by geofence and beacon, their notifications and analytics. */
class NotifyManager private constructor(arg: Unit) {
    lateinit var applicationContext: Context
        private set

    /** The app config that FlyBuyCore keeps. */
    val config: AppConfig?
        get() = FlyBuyCore.config.current

    val maxSites = 20

    lateinit var notifyOperation: NotificationOperations
        private set

    internal lateinit var notifyEventOperation: NotifyAnalyticsOperation
        private set

    /** Call from Application.onCreate, after FlyBuyCore.configure. */
    fun configure(context: Context) {
        applicationContext = context.applicationContext
        val database = NotifyDatabase.openOrRecreate(applicationContext)
        notifyOperation = NotificationOperations(
            CampaignDataSource(database),
            RoomSiteRepository(database),
            AreaOfInterestDataSource(database),
            NotifyCampaignFetcher(applicationContext),
            SiteSyncer(applicationContext)
        )
        notifyEventOperation = NotifyAnalyticsOperation(RoomEventStore(database), NotifyEventSynchronizer(applicationContext))
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(
                    NotificationChannel(
                        "notification_channel_flybuy_notify",
                        applicationContext.getString(R.string.notif_flybuy_notify_group_title),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
        }
    }

    /** Shows the campaign's notification and logs it, unless the campaign is deferred. */
    fun showCampaignNotificationIfNotDeferred(
        campaignId: Int,
        siteId: Int?,
        beaconMajor: Int? = null,
        beaconMinor: Int? = null
    ) {
        // An unknown campaign id ends here quietly, with no notification and no analytics event.
        val campaign = notifyOperation.getCampaign(campaignId) ?: return
        if (campaign.isDeferred) {
            logd(true, "Campaign $campaignId is deferred")
            return
        }
        (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .showCampaignNotification(applicationContext, campaign, siteId, beaconMajor, beaconMinor)
        // The event is logged only after the notification is posted, each under a new random UUID,
        // so a deferred or unknown campaign leaves no event.
        notifyEventOperation.logEvent(
            Event(
                UUID.randomUUID().toString(),
                NotificationEventType.notification_triggered,
                OffsetDateTime.now(),
                campaignId,
                notifyEventOperation.buildAnalyticsParams(siteId?.toString(), beaconMajor, beaconMinor)
            )
        )
    }

    /**
     * Fetches the campaigns and the sites near region, then registers the geofences of the
     * geofence campaigns and schedules the beacon scan. The server is asked at most once per the
     * minimum interval it gave; callback gets null, or the error that stopped the sync.
     */
    fun sync(region: CircularRegion, callback: (SdkError?) -> Unit) {
        val now = System.currentTimeMillis()
        // The interval comes from the preferences and defaults to 0, which never throttles as long
        // as the stored last sync time is not later than now.
        val minIntervalSeconds = applicationContext.getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
            .getLong("FLYBUY_NOTIFY_MIN_REQUEST_INTERVAL_SECONDS", 0)
        // The check works in milliseconds. With a 300 s interval and a last sync 120 s ago, 120000
        // < 300000, so callback gets null without any request, the same as after a successful
        // sync.
        if (now - applicationContext.getLastNotifySyncTime() < minIntervalSeconds * 1000) {
            callback(null)
            return
        }
        // Only the error matters here; this method does not use the fetched campaigns.
        notifyOperation.remoteCampaignsRepository.fetchCampaigns { _, campaignsError ->
            if (campaignsError != null) {
                callback(campaignsError)
                return@fetchCampaigns
            }
            // Sites are requested only after campaigns arrive without error, so a campaign failure
            // stops the whole sync.
            notifyOperation.remoteSitesRepository.fetchNearby(region.latitude, region.longitude, region.radius) { _, sitesError ->
                if (sitesError != null) {
                    callback(sitesError)
                    return@fetchNearby
                }
                // The stored time is now, taken when sync started, and it is written only when
                // both fetches succeed. A failed sync therefore leaves the throttle unchanged, and
                // the next call tries again.
                applicationContext.setLastNotifySyncTime(now)
                // runBlocking holds the thread running this callback until the geofences are
                // added, so the beacon scan is scheduled and the callback told only afterwards.
                runBlocking { addCampaignSiteGeofences(this@NotifyManager) }
                BeaconScanner.scheduleScanWorker(applicationContext)
                callback(null)
            }
        }
    }

    /**
     * The constructor is private, so instances come only through this companion, which
     * MainApplication reaches with getInstance().
     */
    companion object : SingletonHolder<NotifyManager, Unit>(::NotifyManager)
}
