/*
 * Receives geofence broadcasts and acts only on enter transitions, for two intent actions. For the
 * plain geofence action, it decodes notification details from a JSON extra and shows a site
 * notification. For the campaign action, it parses each triggering geofence's request id into a
 * campaign id and a site id, then uses the campaign's repeatability to decide whether to record it
 * as seen and show its notification. It then removes that campaign's geofences. A missing event,
 * or one that reports an error, is logged through getGeofenceErrorMessage.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.operation.CampaignSeenOperation
import com.radiusnetworks.flybuy.sdk.notify.util.showSiteNotification
import kotlinx.coroutines.runBlocking

/**
 * Handles Geofence events
 */
internal class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.radiusnetworks.flybuy.sdk.notify.ACTION_GEOFENCE_EVENT" -> {
                val geofencingEvent = GeofencingEvent.fromIntent(intent)
                // This comparison is true only for a non-null event without an error; a null event
                // reaches the else branch with a null error code.
                if (geofencingEvent?.hasError() == false) {
                    // Exit and dwell transitions match no branch and are ignored.
                    when (geofencingEvent.geofenceTransition) {
                        Geofence.GEOFENCE_TRANSITION_ENTER -> {
                            logv(true, "V1 Geofence entered!")
                            val notificationInfo =
                                if (intent.action == "com.radiusnetworks.flybuy.sdk.notify.ACTION_GEOFENCE_EVENT") {
                                    // A malformed JSON extra is caught and turned into null, so
                                    // the receiver shows nothing instead of throwing.
                                    try {
                                        Gson().fromJson(
                                            intent.getStringExtra("EXTRA_NOTIFICATION_INFO"),
                                            NotificationInfo::class.java
                                        )
                                    } catch (ex: Exception) {
                                        null
                                    }
                                } else null
                            if (notificationInfo != null) {
                                val manager =
                                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                manager.showSiteNotification(
                                    context,
                                    intent.getStringExtra("extra_notify_site_id")
                                        ?: "",
                                    notificationInfo
                                )
                            }
                        }
                    }
                } else {
                    loge(
                        true, getGeofenceErrorMessage(
                            context, geofencingEvent?.errorCode
                        )
                    )
                }
            }
            "com.radiusnetworks.flybuy.sdk.notify.ACTION_CAMPAIGN_EVENT" -> {
                val geofencingEvent = GeofencingEvent.fromIntent(intent)
                if (geofencingEvent?.hasError() == false) {
                    when (geofencingEvent.geofenceTransition) {
                        Geofence.GEOFENCE_TRANSITION_ENTER -> {
                            logv(true, "Campaign Geofence entered!")
                            geofencingEvent.triggeringGeofences?.forEach { geofence ->
                                val ids = geofence.requestId.split(":")
                                val campaignId = ids.firstOrNull()?.toIntOrNull() ?: 0
                                val siteId = if (ids.size >= 2) ids[1].toIntOrNull() ?: 0 else 0
                                // Zero stands for a missing or non-numeric part, and such a
                                // geofence is skipped entirely, removal included.
                                if (campaignId > 0 && siteId > 0) {
                                    logv(true, "Campaign Geofence triggered for $campaignId: site=$siteId")
                                    val notifyOperation = NotifyManager.getInstance().notifyOperation
                                    val campaign = notifyOperation.getCampaign(campaignId)
                                    // Daily campaigns respond unless already notified today, and
                                    // once campaigns respond only if never notified. Any other
                                    // repeatability, or a campaign that is not found (null),
                                    // yields false.
                                    val shouldRespond = when (campaign?.repeatability) {
                                        NotifyRepeatability.daily -> !notifyOperation.wasNotifiedToday(
                                            campaignId
                                        )
                                        NotifyRepeatability.once -> notifyOperation.getLastNotifiedTime(
                                            campaignId
                                        ) == null
                                        else -> false
                                    }
                                    if (shouldRespond) {
                                        // Blocks the receiver thread until the seen state is
                                        // refreshed, so that step finishes before the notification
                                        // call.
                                        runBlocking {
                                            CampaignSeenOperation(notifyOperation, campaignId).refresh()
                                        }
                                        NotifyManager.getInstance()
                                            .showCampaignNotificationIfNotDeferred(
                                                campaignId,
                                                siteId
                                            )
                                    }
                                    // This runs whether or not shouldRespond was true, so the
                                    // campaign's geofences are removed even when repeatability
                                    // suppressed the notification.
                                    removeGeofencesForCampaign(
                                        NotifyManager.getInstance(),
                                        campaignId
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // The error branch for campaign events, which behaves the same as the one for
                    // the plain geofence action.
                    loge(true, getGeofenceErrorMessage(
                        context, geofencingEvent?.errorCode
                    )
                    )
                }
            }
        }
    }
}
