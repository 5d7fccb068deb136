/*
 * Serves site lookups from the Room database by passing each query straight to the site DAO,
 * either one site by beacon minor or every stored site.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.sites

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

internal class RoomSiteRepository(private val db: NotifyDatabase) :
    SiteStore {
    override suspend fun findByBeaconMinor(beaconMinor: Int): Site? {
        return db.siteDao().getSite(beaconMinor)
    }

    override suspend fun getAll(): List<Site> {
        return db.siteDao().getAllSites()
    }
}
