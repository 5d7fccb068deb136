/*
 * Reports the outcome of advertising-set operations on Android O and later to PresenceManager.
 * Both the set-started and the data-set callbacks call notifyStarted on success, so a session in
 * which both succeed triggers it twice. Any other status becomes a FAILED_TO_START_ADVERTISING
 * error and is logged.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback
import android.os.Build
import androidx.annotation.RequiresApi

import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logi
import com.radiusnetworks.flybuy.sdk.logging.logwtf

/**
 * The annotation limits use of this class to API 26 and above, where AdvertisingSetCallback
 * exists.
 */
@RequiresApi(Build.VERSION_CODES.O)
internal class AdvertisingSetStatusCallback : AdvertisingSetCallback() {
    override fun onAdvertisingDataSet(set: AdvertisingSet?, status: Int) {
        super.onAdvertisingDataSet(set, status)
        loge(true, "Advertising Data Set: $status")
        // Only ADVERTISE_SUCCESS counts as started here; unlike the set-started callback, an
        // already-started status falls to the error branch.
        when (status) {
            AdvertisingSetCallback.ADVERTISE_SUCCESS -> {
                logi(true, "Advertising Data Set: $set")
                PresenceManager.getInstance().apply {
                    notifyStarted()
                }
            }

            else -> {
                PresenceManager.getInstance().apply {
                    notifyError(PresenceError(PresenceErrorType.FAILED_TO_START_ADVERTISING))
                }
                logwtf(true, "Unhandled error: $status")
            }
        }
    }

    override fun onAdvertisingSetStarted(set: AdvertisingSet?, txPower: Int, status: Int) {
        super.onAdvertisingSetStarted(set, txPower, status)
        when (status) {
            // An already-started status is accepted alongside success, which matches how the
            // legacy start callback handles it.
            AdvertisingSetCallback.ADVERTISE_SUCCESS,
            AdvertisingSetCallback.ADVERTISE_FAILED_ALREADY_STARTED,
            -> {
                PresenceManager.getInstance().apply {
                    notifyStarted()
                }
            }

            else -> {
                PresenceManager.getInstance().apply {
                    notifyError(PresenceError(PresenceErrorType.FAILED_TO_START_ADVERTISING))
                }
                logwtf(true, "Unhandled error: $status")
            }
        };

    }

}
