/*
 * Registers and removes Google Play Services geofences for notify campaigns, one geofence per
 * campaign and site pair. addGeofence builds a circular, enter-only region for a site and wraps it
 * in a request whose events are delivered as broadcasts to GeofenceBroadcastReceiver. It then
 * suspends until the client reports success or failure. removeGeofencesForCampaign looks up the
 * campaign's sites and removes their geofences by request id. Both functions build ids as
 * "<campaignId>:<siteId>", so a change to that format must be made in both places, or removal will
 * miss geofences that were added.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A fixed request code makes every registration resolve to the same broadcast PendingIntent, which
 * is updated in place rather than duplicated.
 */
private const val GEOFENCE_PENDING_INTENT_REQUEST_CODE = 5141338

internal fun removeGeofencesForCampaign(manager: NotifyManager, campaignId: Int) {
    // Without fine and background location permission, nothing is removed and no error is
    // reported.
    if (!manager.applicationContext.hasFineAndBackgroundLocationPermissions()) return
    val geofencingClient: GeofencingClient =
        LocationServices.getGeofencingClient(manager.applicationContext)

    // Geofence request ids have the form "<campaignId>:<siteId>"
    val sitesToRemove = manager.notifyOperation.findSitesContaining(campaignId)
        .map { "$campaignId:${it.id}" }

    // No remove call is made when the campaign has no matching sites.
    if (sitesToRemove.isNotEmpty()) {
        geofencingClient.removeGeofences(sitesToRemove).apply {
            addOnSuccessListener {
                this@apply.logd(true, "Geofence removed for campaignId: $campaignId")
            }
            addOnFailureListener { this@apply.loge(true, it) }
        }
    }
}

/**
 * Returns null when the geofence is added and the failure exception otherwise, so callers check
 * the result instead of catching.
 */
internal suspend fun NotifyManager.addGeofence(campaign: Campaign, site: Site): Exception? =
    suspendCoroutine { continuation ->
        val region: CircularRegion = site.run {
            // The radius falls back from the campaign value to the configured default and then to
            // 250 m. For example, a campaign with no radius and a config default of 100 gives
            // 100f, and with no config at all the radius is 250f.
            CircularRegion(
                latitude.toDouble(),
                longitude.toDouble(),
                campaign.geofenceRadiusMeters?.toFloat()
                    ?: this@addGeofence.config?.defaultGeofenceRadiusMeters?.toFloat()
                    ?: 250f
            )
        }
        logd(
            true, "Adding geofence for campaign ${campaign.id}: " +
                    "siteId=${site.id} lat=${region.latitude}, long=${region.longitude}, " +
                    "rad=${region.radius}"
        )

        // The geofence only reports enter transitions and never expires, so it lasts until it is
        // removed by request id. The initial enter trigger also fires at once if the device is
        // already inside the region.
        Geofence.Builder()
            .setRequestId("${campaign.id}:${site.id}")
            .setCircularRegion(
                region.latitude,
                region.longitude,
                region.radius
            )
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()
            .let { geofence ->
                GeofencingRequest.Builder()
                    .setInitialTrigger(
                        GeofencingRequest.INITIAL_TRIGGER_ENTER
                    )
                    .addGeofence(geofence)
                    .build()
                    .let { geofencingRequest ->
                        val geofencePendingIntent: PendingIntent =
                            Intent(applicationContext, GeofenceBroadcastReceiver::class.java)
                                .apply {
                                    action = "com.radiusnetworks.flybuy.sdk.notify.ACTION_CAMPAIGN_EVENT"
                                }
                                .let { intent ->
                                    PendingIntent.getBroadcast(
                                        applicationContext, GEOFENCE_PENDING_INTENT_REQUEST_CODE,
                                        intent,
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            // From Android 12 a mutability flag is mandatory, and
                                            // the intent must be mutable so the geofencing service
                                            // can add the transition data to it.
                                            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                        } else {
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                        }
                                    )
                                }
                        LocationServices.getGeofencingClient(applicationContext).run {
                            addGeofences(geofencingRequest, geofencePendingIntent).apply {
                                addOnSuccessListener {
                                    this@apply.logd(
                                        false,
                                        "Geofence added: ${geofence.requestId}"
                                    )
                                    // Success and failure each resume the suspended caller, ending
                                    // the wait started by suspendCoroutine.
                                    continuation.resume(null)
                                }
                                addOnFailureListener { exception ->
                                    this@apply.loge(false, exception)
                                    continuation.resume(exception)
                                }
                            }
                        }
                    }
            }

    }
