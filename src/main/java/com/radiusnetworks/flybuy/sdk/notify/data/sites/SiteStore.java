/*
 * Suspend-style read access to stored sites, either one site matched by its beacon minor value or
 * the whole list.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.sites;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface SiteStore {
    public abstract Object findByBeaconMinor(int beaconMinor, Continuation<? super Site> continuation);

    public abstract Object getAll(Continuation<? super List<Site>> continuation);
}
