/*
 * Runs Bluetooth LE scanning for beacon campaigns that still need a notification. On Android 8 and
 * later, scheduleScanWorker enqueues a periodic BeaconScanWorker; on earlier versions it sends a
 * start intent to BeaconService. stopScanWorker undoes either one. The worker or service then
 * calls startBeaconing, which turns each untriggered beacon campaign into a scan filter and starts
 * one low-power scan through the shared scanCallback. Each result is matched to campaigns, which
 * are marked seen and notified. When any campaign was marked, onScanProcessed lets the owner call
 * stopBeaconing and then startBeaconing, so the filters are rebuilt from the campaigns still to
 * notify.
 */
package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyBeaconRegion
import com.radiusnetworks.flybuy.sdk.notify.operation.CampaignSeenOperation
import com.radiusnetworks.flybuy.sdk.notify.operation.FetchAreaOfInterestById
import com.radiusnetworks.flybuy.sdk.notify.operation.FetchSiteById
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.util.hasBluetoothScanPermission
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

object BeaconScanner {
    /**
     * Restart hook of whichever owner started the current scan. It is set only when startBeaconing
     * actually starts a scan and cleared by stopBeaconing, so a result arriving after a stop
     * triggers nothing.
     */
    private var onScanProcessed: (() -> Unit)? = null

    /**
     * Does nothing without scan permission or when no campaign is left to notify. The REPLACE
     * policy swaps out any existing work under the same unique name instead of queuing a second
     * scan worker.
     */
    fun scheduleScanWorker(context: Context) {
        if (hasBluetoothScanPermission(context)) {
            val notifyManager = NotifyManager.getInstance()
            val untriggeredCampaigns = notifyManager.notifyOperation.findCampaignsToNotify()

            if (untriggeredCampaigns.isNotEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val untriggeredCampaigns = NotifyManager.getInstance().notifyOperation.findCampaignsToNotify()
                    if (untriggeredCampaigns.isEmpty()) {
                        logd(true, "No untriggered beacon campaigns. Skipping starting beacon scan worker.")
                    } else {
                        logd(true, "Enqueuing beacon scan worker...")
                        // The 15-minute period with a 5-minute flex lets each run start in the
                        // last 5 minutes of its period; the zero initial delay lets the first run
                        // start at once.
                        val request = PeriodicWorkRequest.Builder(BeaconScanWorker::class.java, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                            .setInitialDelay(0, TimeUnit.MILLISECONDS)
                            .addTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK")
                            .build()

                        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                            "FLYBUY_NOTIFY_BEACON_SCAN_WORK",
                            ExistingPeriodicWorkPolicy.REPLACE,
                            request
                        )
                    }
                } else {
                    // An exception from starting the service is logged here rather than thrown to
                    // the caller.
                    try {
                        // before Android 8 we start the beacon service
                        Intent(context, BeaconService::class.java).apply {
                            putExtra(
                                BeaconService.EXTRA_BEACON_SERVICE_START_SCANNING,
                                true
                            )
                            context.startService(this)
                        }
                    } catch (e: Exception) {
                        BeaconService.loge(true, e)
                    }
                }
            }
        }
    }

    /**
     * get() blocks the calling thread until WorkManager returns the work list. Cancelling happens
     * only when some work with the tag exists. The worker calls this on its own thread when a scan
     * could not start.
     */
    fun stopScanWorker(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val workInfos = WorkManager.getInstance(context)
                .getWorkInfosByTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get()
            if (workInfos.isNotEmpty()) {
                logd(true, "Stopping beacon scan worker...")
                WorkManager.getInstance(context).cancelAllWorkByTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK")
            }
        } else {
            // Stopping also goes through startService, with the stop extra set; BeaconService
            // answers it by stopping the scan and then itself.
            try {
                // before Android 8 we stop the beacon service
                Intent(context, BeaconService::class.java).apply {
                    putExtra(BeaconService.EXTRA_BEACON_SERVICE_STOP_SCANNING, true)
                    context.startService(this)
                }
            } catch (e: Exception) {
                BeaconService.loge(true, e)
            }
        }
    }

    /**
     * A single shared callback object: stopBeaconing passes this same instance to stopScan, which
     * is how the system knows which scan to stop.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            // Stays false for null results, results without a parsable beacon payload, and
            // campaigns already notified today.
            var campaignSeen = false

            if (result != null) {
                this@BeaconScanner.logd(true, "Beacon scan result: $result")
                val beaconIdentifiers = result.parseBeaconIdentifiers()

                if (beaconIdentifiers != null) {
                    val notifyOperation = NotifyManager.getInstance().notifyOperation
                    // The callback does not know which filter matched, so the result is matched
                    // again against every campaign still to notify.
                    val untriggeredCampaigns = notifyOperation.findCampaignsToNotify()

                    // Gather available beacon campaigns
                    val beaconCampaigns = ArrayList<Campaign>()
                    untriggeredCampaigns.forEach { campaign ->
                        when (campaign.targetingType) {
                            // Site campaigns match any parsed result, just as their filters leave
                            // the major open.
                            NotifyCampaignTargetingType.beacon_site -> {
                                beaconCampaigns.add(campaign)
                            }

                            // Area campaigns match only when the fetched area's beaconMajor equals
                            // the scanned major; a campaign without an interestAreaId is skipped.
                            NotifyCampaignTargetingType.beacon_area_of_interest -> {
                                campaign.interestAreaId?.let { aoiId ->
                                    val areaOfInterest = runBlocking { FetchAreaOfInterestById(notifyOperation, aoiId)() }
                                    if (areaOfInterest?.beaconMajor == beaconIdentifiers.major){
                                        beaconCampaigns.add(campaign)
                                    }
                                }
                            }

                            else -> {
                                // no-op
                            }
                        }
                    }

                    // Look up the site by the beacon minor
                    val site = runBlocking { FetchSiteById(notifyOperation, beaconIdentifiers.minor)() }
                    // The beacon minor is used as the site id for the lookup; when no site is
                    // found, null is passed on as the site.
                    val siteSlug = site?.id

                    // Show notifications
                    beaconCampaigns.forEach { campaign ->
                        if (!notifyOperation.wasNotifiedToday(campaign.id)) {
                            // Mark campaign seen and have the SDK show the notification
                            runBlocking { CampaignSeenOperation(notifyOperation, campaign.id).refresh() }
                            // Set only for campaigns not yet notified today, so a beacon heard
                            // again on the same day neither notifies again nor forces a scan
                            // restart.
                            campaignSeen = true
                            // Called after the seen mark is stored, and passes along the scanned
                            // major and minor.
                            NotifyManager.getInstance().showCampaignNotificationIfNotDeferred(
                                campaign.id,
                                siteSlug,
                                beaconIdentifiers.major,
                                beaconIdentifiers.minor
                            )
                        }
                    }
                }
            }

            // Runs only after a result has marked a campaign seen, so the owner restarts the scan
            // with the campaigns still to notify. Android stops the scans of an app that starts
            // them more than 5 times in 30 seconds, so a restart per result would end scanning.
            if (campaignSeen) onScanProcessed?.invoke()
        }
    }

    /**
     * Returns true only when a scan was started, which needs scan permission, at least one filter
     * and an enabled adapter. Example: two beacon_site campaigns plus one area campaign whose area
     * has beaconMajor 7 give three filters. Two match any major under beaconUUID, and one also
     * requires major 7. With no beaconUUID in the config, the list is empty and false is returned.
     */
    fun startBeaconing(context: Context, onScanProcessedCallback: () -> Unit): Boolean {
        logd(true, "Starting beaconing...")

        // build beacon regions for the untriggered beacon campaigns
        val notifyOperation = NotifyManager.getInstance().notifyOperation
        val beaconRegions = NotifyManager.getInstance().config?.beaconUUID?.let { beaconUUID ->
            val untriggeredCampaigns = notifyOperation.findCampaignsToNotify()
            val beaconRegions = ArrayList<NotifyBeaconRegion>()
            untriggeredCampaigns.forEach { campaign ->
                when (campaign.targetingType) {
                    NotifyCampaignTargetingType.beacon_site -> {
                        beaconRegions.add(
                            NotifyBeaconRegion(
                                campaignId = campaign.id,
                                uuid = beaconUUID,
                                major = null
                            )
                        )
                    }

                    NotifyCampaignTargetingType.beacon_area_of_interest -> {
                        // If the area lookup returns null, major stays null and this filter
                        // matches any major under the UUID, unlike the matching in scanCallback.
                        campaign.interestAreaId?.let { aoiId ->
                            val areaOfInterest = runBlocking { FetchAreaOfInterestById(notifyOperation, aoiId)() }
                            beaconRegions.add(
                                NotifyBeaconRegion(
                                    campaignId = campaign.id,
                                    uuid = beaconUUID,
                                    major = areaOfInterest?.beaconMajor
                                )
                            )
                        }
                    }

                    else -> {
                        // no-op
                    }
                }

            }
            beaconRegions
        } ?: emptyList()

        val filters = ArrayList<ScanFilter>(beaconRegions.size)
        beaconRegions.forEach { beaconRegion ->
            filters.add(beaconRegion.toScanFilter())
        }

        // start BT scanner
        val bluetoothAdapter = getBluetoothAdapter(context)
        // On false the caller shuts itself down: the worker releases its latch and cancels its
        // work, and the service calls stopSelf.
        return if (hasBluetoothScanPermission(context) && filters.isNotEmpty() && (bluetoothAdapter?.isEnabled == true)) {
            onScanProcessed = onScanProcessedCallback
            val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build()
            bluetoothAdapter.bluetoothLeScanner.startScan(filters, settings, scanCallback)
            true
        } else {
            logd(true, "No permissions, beacon filters, or adapter disabled.")
            false
        }
    }

    fun stopBeaconing(context: Context) {
        logd(true, "Stopping beaconing...")
        // Cleared before stopping, so a result delivered during or after the stop cannot start a
        // new scan.
        onScanProcessed = null

        val bluetoothAdapter = getBluetoothAdapter(context)
        // With Bluetooth off, stopScan is skipped.
        if (bluetoothAdapter?.isEnabled == true) {
            bluetoothAdapter.bluetoothLeScanner.stopScan(scanCallback)
        }
    }
    /**
     * Returns null without scan permission, which makes startBeaconing return false and makes
     * stopBeaconing skip stopScan.
     */
    private fun getBluetoothAdapter(context: Context): BluetoothAdapter? {
        return if (hasBluetoothScanPermission(context)) {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothManager.adapter
        } else {
            null
        }
    }
}
