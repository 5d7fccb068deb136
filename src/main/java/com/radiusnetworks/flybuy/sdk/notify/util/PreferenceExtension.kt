/*
 * Stores and reads timestamps as longs in the private FLYBUY_NOTIFY_PREFS preferences file, with
 * one key per value.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.content.Context
import android.content.SharedPreferences

fun Context.setLastRequestTime(value : Long) {
    val sp: SharedPreferences = getSharedPreferences(
        "FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE
    )
    // apply writes to disk asynchronously, but the new value is visible at once to reads in the
    // same process.
    sp.edit().putLong("FLYBUY_NOTIFY_LAST_REQUEST_TIME", value).apply()
}

fun Context.setLastNotifySyncTime(value : Long) {
    val sp: SharedPreferences = getSharedPreferences(
        "FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE
    )
    sp.edit().putLong("FLYBUY_NOTIFY_SYNC_TIME", value).apply()
}

fun Context.getLastNotifySyncTime() : Long{
    val sp: SharedPreferences = getSharedPreferences(
        "FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE
    )
    // Returns 0 when no sync time has been stored yet.
    return sp.getLong("FLYBUY_NOTIFY_SYNC_TIME",0)
}
