/*
 * Fetches notify campaigns from the Flybuy API and replaces the locally stored campaigns and
 * interest areas with the response. executeApi drives the call. onSuccess blocks its thread in
 * runBlocking while it saves the minimum sync interval, empties both tables and upserts the mapped
 * rows. The optional callback is reached only through onError, which hands it the response data or
 * the error. Both tables are cleared before the inserts, so a successful response with no data
 * leaves them empty.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.campaign

import android.content.Context
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent
import com.radiusnetworks.flybuy.sdk.notify.model.ContentNotification
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import kotlinx.coroutines.runBlocking

/**
 * Retrieves the latest [Campaign] models from the Flybuy service.
 */
class NotifyCampaignFetcher(
    private val applicationContext: Context
) : CampaignFetcher {
    /**
     * Retrieve the latest [Campaign] models from the Flybuy service.
     */
    override fun fetchCampaigns(callback: CampaignsCallback?) {
        // The callback is invoked from onError, which executeApi calls last on success as well,
        // after onSuccess has updated storage.
        executeApi(
            context = applicationContext,
            service = { FlyBuyApi.getNotifyCampaigns() },
            transformer = { it },
            onSuccess = { response ->
                // Block until the database has been updated
                runBlocking {
                    // Any other response type skips every storage change, so the earlier campaigns
                    // and interest areas stay in place.
                    if (response is ApiSuccessResponse) {
                        // Stores the server's minimum sync interval, in seconds, in a private
                        // preferences file. apply writes it asynchronously and does not wait for
                        // the write.
                        applicationContext.getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE).edit()
                            .putLong("FLYBUY_NOTIFY_MIN_REQUEST_INTERVAL_SECONDS", response.body.minSyncIntervalSeconds).apply()
                        val database = NotifyDatabase.getInstance(applicationContext)
                        // Both tables are emptied first, so campaigns or areas no longer returned
                        // by the server are not kept. The upserts below then refill the tables.
                        database.campaignDao().deleteAll()
                        database.areaOfInterestDao().deleteAll()
                        response.body.data?.map {
                            // Metadata stays null when it is absent, when it fails to parse, or
                            // when it does not parse to a map. A parse failure is only logged.
                            var metadata: Map<String, Any>? = null
                            if (it.content.metadata != null) {
                                try {
                                    metadata = Gson().fromJson(it.content.metadata, Map::class.java) as? Map<String, Any>
                                } catch (e: Exception) {
                                    CampaignContent.loge(true, "Invalid metadata! Expected map, received ${it.content.metadata}")
                                }
                            }
                            // Missing notification text falls back to these literal placeholders,
                            // so every stored campaign has a non-null title and body.
                            val title = it.content.notification.title ?: "Title"
                            val body = it.content.notification.body ?: "Body"
                            // Each fetched campaign is stored as not deferred, since its earlier
                            // row was deleted above.
                            Campaign(
                                id = it.id,
                                interestAreaId = it.interestAreaId,
                                targetingType = it.targetingType,
                                startDay = it.startDay,
                                endDay = it.endDay,
                                repeatability = it.repeatability,
                                geofenceRadiusMeters = it.geofenceRadiusMeters,
                                content = CampaignContent(ContentNotification(title, body), it.content.deepLinkUrl, metadata
                                ),
                                deferOnPickup = it.deferOnPickup,
                                isDeferred = false
                            )
                        }?.let { database.campaignDao().upsert(*it.toTypedArray()) }

                        // Pull out interest areas in the response
                        response.body.included?.interestAreas?.map {
                            AreaOfInterest(
                                id = it.id, beaconMajor = it.beaconMajor
                            )
                        }?.let {
                            // Interest areas keep only the id and beacon major. A null included
                            // block or a null interest area list inserts nothing.
                            database.areaOfInterestDao().upsert(*it.toTypedArray())
                        }
                    }
                }
            },
            onError = { response, e ->
                callback?.invoke(response?.data, e)
            }
        )
    }
}
