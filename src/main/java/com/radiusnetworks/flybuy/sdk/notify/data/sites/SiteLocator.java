/*
 * Requests sites within a float radius of a latitude and longitude, and answers a callback with a
 * site list and an SdkError.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.sites;

import com.radiusnetworks.flybuy.sdk.data.common.SdkError;
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface SiteLocator {
    public abstract void fetchNearby(double latitude, double longitude, float radius, Function2<? super List<Site>, ? super SdkError, Unit> callback);
}
