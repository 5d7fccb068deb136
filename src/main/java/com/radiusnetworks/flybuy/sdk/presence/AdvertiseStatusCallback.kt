/*
 * Turns the results of starting a legacy Bluetooth LE advertisement into PresenceManager
 * notifications. A successful start, or an advertisement that is already running, is reported as
 * started. Every other failure code is reported as a FAILED_TO_START_ADVERTISING error, and each
 * outcome is logged.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings

import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logwtf

internal class AdvertiseStatusCallback : AdvertiseCallback() {
    override fun onStartFailure(errorCode: Int) {
        super.onStartFailure(errorCode)
        // Every failure code is logged here, even the already-started code that is then treated as
        // success.
        loge(true, "Not broadcasting: $errorCode")
        when (errorCode) {
            AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED -> {
                // Already advertising counts as started.
                PresenceManager.getInstance().apply {
                    notifyStarted()
                }
            }

            else -> {
                // Every other code maps to the same error type, so the raw code is kept only in
                // the log.
                PresenceManager.getInstance().apply {
                    notifyError(PresenceError(PresenceErrorType.FAILED_TO_START_ADVERTISING))
                }
                logwtf(true, "Unhandled error: $errorCode")
            }
        }
    }

    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        super.onStartSuccess(settingsInEffect)
        PresenceManager.getInstance().apply {
            notifyStarted()
        }
        logd(true, "Broadcasting")
    }
}
