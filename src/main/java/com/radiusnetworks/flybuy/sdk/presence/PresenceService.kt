/*
 * Runs as a started Android service driven by two boolean intent extras. A start request reads
 * PresenceManager's active locator, checks the Bluetooth adapter and LE advertiser, and begins
 * non-connectable advertising. A stop request ends that advertising, tells PresenceManager it
 * stopped and stops the service. The callback used to start advertising is kept in a field,
 * because stopping needs that same object.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.app.Service
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertisingSetParameters
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.ParcelUuid
import com.radiusnetworks.flybuy.sdk.logging.logd

/**
 * Advertises the active locator over Bluetooth LE: its advertisingBytes as service data under its
 * gattUUID. The start extra starts it, the stop extra ends it.
 */
class PresenceService : Service() {
    /**
     * Set on Android O and later; null otherwise or after a stop.
     */
    private var advertisingSetCallback: AdvertisingSetStatusCallback? = null
    /**
     * Set below Android O; null otherwise or after a stop.
     */
    private var advertiseCallback: AdvertiseStatusCallback? = null

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when {
            // Stop is tested before start, so an intent carrying both extras stops. A null intent
            // falls to the else branch and only stops the service.
            intent?.getBooleanExtra("extra_presence_service_stop_advertising", false) == true -> {
                stopAdvertising()
                PresenceManager.getInstance().notifyStopped()
                stopSelf()
            }
            intent?.getBooleanExtra("extra_presence_service_start_advertising", false) == true -> startAdvertising()
            else -> stopSelf()
        }
        // Not sticky: if the process is killed the service is not recreated, so advertising
        // resumes only on a new start intent.
        return START_NOT_STICKY
    }

    private fun advertiser(): BluetoothLeAdvertiser? =
        (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter?.bluetoothLeAdvertiser

    private fun startAdvertising() {
        val manager = PresenceManager.getInstance()
        // With no active locator, start returns without reporting an error, and the service keeps
        // running.
        val locator = manager.active ?: return
        val adapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        val advertiser = advertiser()
        when {
            adapter == null -> manager.notifyError(PresenceError(PresenceErrorType.BLE_UNSUPPORTED))
            // Checked before the advertiser, so a switched-off adapter reports
            // BLUETOOTH_IS_DISABLED rather than BLE_UNSUPPORTED.
            !adapter.isEnabled -> manager.notifyError(PresenceError(PresenceErrorType.BLUETOOTH_IS_DISABLED))
            advertiser == null -> manager.notifyError(PresenceError(PresenceErrorType.BLE_UNSUPPORTED))
            else -> {
                logd(true, "Advertising locator ${locator.gattUUID}")
                val data = AdvertiseData.Builder()
                    .addServiceData(ParcelUuid(locator.gattUUID), locator.advertisingBytes)
                    .build()
                // From API 26 a non-legacy advertising set is used. Older devices get legacy
                // advertising in low-latency mode at the same medium power.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val parameters = AdvertisingSetParameters.Builder()
                        .setLegacyMode(false)
                        .setConnectable(false)
                        .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
                        .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_MEDIUM)
                        .build()
                    // The nulls are the scan response, periodic parameters and periodic data, none
                    // of which are sent.
                    advertisingSetCallback = AdvertisingSetStatusCallback().also {
                        advertiser.startAdvertisingSet(parameters, data, null, null, null, it)
                    }
                } else {
                    val settings = AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                        .setConnectable(false)
                        .build()
                    advertiseCallback = AdvertiseStatusCallback().also {
                        advertiser.startAdvertising(settings, data, it)
                    }
                }
            }
        }
    }

    private fun stopAdvertising() {
        val advertiser = advertiser() ?: return
        // stopAdvertisingSet exists only from API 26, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            advertisingSetCallback?.let { advertiser.stopAdvertisingSet(it) }
        }
        advertiseCallback?.let { advertiser.stopAdvertising(it) }
        // Clearing both fields makes a repeated stop a no-op.
        advertisingSetCallback = null
        advertiseCallback = null
    }
}
