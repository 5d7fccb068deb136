/*
 * Fetches sites near a point from the FlyBuy API and converts each returned entry into a Site. On
 * a successful reply, it replaces the locally cached sites with that list. The conversion and
 * caching steps are lambdas handed to executeApi, which also receives the caller's callback for
 * the site list or SdkError.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.sites

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import kotlinx.coroutines.runBlocking

internal class SiteSyncer(private val applicationContext: Context) :
    SiteLocator {

    override fun fetchNearby(
        latitude: Double, longitude: Double, radius: Float,
        callback: (List<Site>?, SdkError?) -> Unit
    ) {
        executeApi(
            applicationContext,
            { FlyBuyApi.getNotifySites(latitude, longitude, radius) },
            { response ->
                response.data?.map {
                    // A distance string that does not parse becomes Float.MAX_VALUE, so that site
                    // reads as the farthest away instead of failing the whole mapping.
                    Site(
                        it.id, it.distanceMeters.toFloatOrNull() ?: Float.MAX_VALUE,
                        it.latitude, it.longitude, it.campaignIds, it.beaconMinor
                    )
                }
            }, { response ->
                runBlocking {
                    // Only a successful reply touches the cache, so after a failed call the
                    // previously stored sites stay in place.
                    if (response is ApiSuccessResponse) {
                        // cache the results in the database
                        NotifyDatabase.getInstance(applicationContext).apply {
                            // Deleting before inserting leaves the cache holding only the latest
                            // result; if the body is null, the cache is left empty.
                            siteDao().deleteAllSites()
                            response.body?.let {
                                siteDao().insertSites(*(it.toTypedArray()))
                            }
                        }
                    }
                }
            }, callback
        )
    }
}
