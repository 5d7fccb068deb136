/*
 * Looks up one stored area of interest by integer id through a Kotlin continuation.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.areaofinterest;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest;

import kotlin.coroutines.Continuation;

public interface AreaOfInterestStore {


    public abstract Object findById(int id, Continuation<? super AreaOfInterest> continuation);
}
