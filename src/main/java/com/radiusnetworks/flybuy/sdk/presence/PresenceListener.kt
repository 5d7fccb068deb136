package com.radiusnetworks.flybuy.sdk.presence

/** Told when a locator starts (presence entered) and stops (presence exited). */
internal interface PresenceListener {
    fun onPresenceEntered()

    fun onPresenceExited()
}
