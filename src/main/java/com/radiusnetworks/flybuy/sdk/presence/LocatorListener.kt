/*
 * Receives a PresenceLocator's start, stop, failure with an SdkError, and events tagged by an
 * integer type.
 */
package com.radiusnetworks.flybuy.sdk.presence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

/** Hears what becomes of a started PresenceLocator. */
interface LocatorListener {
    fun onStarted(locator: PresenceLocator)

    fun onStopped(locator: PresenceLocator)

    fun onFailure(locator: PresenceLocator, error: SdkError)

    fun onEvent(locator: PresenceLocator, type: Int)
}
