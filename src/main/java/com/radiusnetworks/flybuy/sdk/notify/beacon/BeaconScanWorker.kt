package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.radiusnetworks.flybuy.sdk.logging.logd
import java.util.concurrent.CountDownLatch

class BeaconScanWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Released by onStopped, by a failed start, or by a failed restart in startScanning. doWork
     * blocks on it until then.
     */
    private var stopLatch: CountDownLatch? = null

    override fun onStopped() {
        super.onStopped()
        logd(true, "onStopped: Stopping scan")
        // worker is forcibly stopped, so we stop beaconing
        BeaconScanner.stopBeaconing(applicationContext)

        // worker should be stopped now, so we get the old latch and release as safety
        stopLatch?.countDown()
    }

    private fun startScanning() {
        val success = BeaconScanner.startBeaconing(
            applicationContext
        ) {
            BeaconScanner.stopBeaconing(applicationContext)
            // A scan result that marked a campaign seen stops and restarts the scan, which rebuilds
            // the filters from the campaigns still to notify.
            startScanning()
        }

        if (!success) {
            stopLatch?.countDown()
            BeaconScanner.stopScanWorker(applicationContext)
        }
    }

    override fun doWork(): Result {
        logd(true, "doWork: Started to work")

        try {
            // create latch to keep worker running until scanning stops
            stopLatch = CountDownLatch(1)

            // The latch is created before this call, so a start that fails at once can still
            // release it.
            startScanning()

            // holds worker thread until latch is released
            stopLatch?.await()

            logd(true, "doWork: Latch released")
        } catch (e: InterruptedException) {
            logd(true, "doWork: Latch interrupted")
            e.printStackTrace()
        }

        // Success is returned even after an interruption or a failed start.
        return Result.success()
    }
}
