package com.radiusnetworks.flybuy.sdk.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

private fun Context.isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** Bluetooth LE scanning: BLUETOOTH_SCAN from Android 12, fine location before. */
fun hasBluetoothScanPermission(context: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.isGranted(Manifest.permission.BLUETOOTH_SCAN)
    } else {
        context.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

/** Bluetooth LE advertising: BLUETOOTH_ADVERTISE and BLUETOOTH_CONNECT from Android 12. */
fun Context.hasBluetoothAdvertiseConnectPermission(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        (isGranted(Manifest.permission.BLUETOOTH_ADVERTISE) && isGranted(Manifest.permission.BLUETOOTH_CONNECT))

/** Geofencing: fine location, and background location from Android 10. */
fun Context.hasFineAndBackgroundLocationPermissions(): Boolean =
    isGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION))

/** Posting notifications: POST_NOTIFICATIONS from Android 13. */
fun Context.hasPostNotificationsPermissions(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isGranted(Manifest.permission.POST_NOTIFICATIONS)
