package com.radiusnetworks.flybuy.sdk.util

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

internal const val KEY_CONFIG = "FLYBUY_CONFIG"
internal const val KEY_CONFIG_TIME = "FLYBUY_CONFIG_TIME"
private const val KEY_APP_INSTANCE_ID = "FLYBUY_APP_INSTANCE_ID"
private const val CONFIG_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L

internal fun Context.flyBuyPreferences(): SharedPreferences =
    getSharedPreferences("FLYBUY_PREFS", Context.MODE_PRIVATE)

/** True when no app config is kept, or the kept one is more than a day old. */
fun Context.needConfigSync(): Boolean {
    val preferences = flyBuyPreferences()
    return preferences.getString(KEY_CONFIG, null) == null ||
        System.currentTimeMillis() - preferences.getLong(KEY_CONFIG_TIME, 0) > CONFIG_MAX_AGE_MILLIS
}

/** The kept app instance id; one is made and kept on first use. */
fun getAppInstanceId(context: Context): UUID =
    context.flyBuyPreferences().getString(KEY_APP_INSTANCE_ID, null)?.let { UUID.fromString(it) }
        ?: generateAppInstanceId(context)

/** Makes and keeps a new app instance id. */
fun generateAppInstanceId(context: Context): UUID =
    UUID.randomUUID().also {
        context.flyBuyPreferences().edit().putString(KEY_APP_INSTANCE_ID, it.toString()).apply()
    }
