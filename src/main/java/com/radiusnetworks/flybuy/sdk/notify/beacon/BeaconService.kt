/*
 * Keeps beacon scanning running in a started service before Android 8, driven by intents from
 * BeaconScanner. The stop extra takes precedence over the start extra. A start runs
 * refreshBeacons, which stops any scan, starts a new one and passes itself as the restart hook, so
 * each campaign marked seen rebuilds the filters. When no scan can start, or the intent carries
 * neither extra, the service stops itself.
 */
package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.radiusnetworks.flybuy.sdk.logging.logd

class BeaconService : Service() {

    companion object {
        const val EXTRA_BEACON_SERVICE_START_SCANNING = "extra_beacon_service_start_scanning"
        const val EXTRA_BEACON_SERVICE_STOP_SCANNING = "extra_beacon_service_stop_scanning"
    }

    inner class BeaconBinder : Binder()

    private val binder = BeaconBinder()

    private fun refreshBeacons() {
        logd(true, "Refreshing beacons...")
        stopBeaconing()

        val success = BeaconScanner.startBeaconing(this) {
            refreshBeacons()
        }

        if (!success) {
            logd(true, "Stopping beacon service...")
            stopBeaconing()
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logd(true, "Starting beacon service...")

        if (intent?.getBooleanExtra(EXTRA_BEACON_SERVICE_STOP_SCANNING, false) == true) {
            logd(true, "Stopping beacon service...")
            stopBeaconing()
            stopSelf()
        } else if (intent?.getBooleanExtra(EXTRA_BEACON_SERVICE_START_SCANNING, false) == true) {
            refreshBeacons()
        } else {
            stopSelf()
        }

        // START_REDELIVER_INTENT makes the system resend the last intent after it kills the
        // service, so a start request resumes scanning.
        return START_REDELIVER_INTENT
    }

    private fun stopBeaconing() {
        logd(true, "Stopping beaconing...")
        BeaconScanner.stopBeaconing(this)
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Scanning is stopped on every teardown, whether it comes from stopSelf or from the system.
     */
    override fun onDestroy() {
        logd(true, "onDestroy")
        stopBeaconing()
        super.onDestroy()
    }
}
