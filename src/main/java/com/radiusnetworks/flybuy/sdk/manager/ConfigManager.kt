package com.radiusnetworks.flybuy.sdk.manager

import android.content.Context
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.api.model.AppConfig
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.util.KEY_CONFIG
import com.radiusnetworks.flybuy.sdk.util.KEY_CONFIG_TIME
import com.radiusnetworks.flybuy.sdk.util.flyBuyPreferences
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The app's FlyBuy config: fetched from the server and kept in the preferences. */
class ConfigManager internal constructor(private val applicationContext: Context) {
    private val gson = Gson()

    /** The kept config, or null before one was fetched. */
    val current: AppConfig?
        get() = applicationContext.flyBuyPreferences().getString(KEY_CONFIG, null)
            ?.let { gson.fromJson(it, AppConfig::class.java) }

    /** Fetches the config, keeps it, and returns once callback has the config or the error. */
    suspend fun fetch(callback: (AppConfig?, SdkError?) -> Unit) = suspendCoroutine { continuation ->
        executeApi(
            applicationContext,
            { FlyBuyApi.getAppConfig() },
            { it },
            { response ->
                if (response is ApiSuccessResponse) {
                    applicationContext.flyBuyPreferences().edit()
                        .putString(KEY_CONFIG, gson.toJson(response.body))
                        .putLong(KEY_CONFIG_TIME, System.currentTimeMillis())
                        .commit()
                }
            }
        ) { config, error ->
            callback(config, error)
            continuation.resume(Unit)
        }
    }
}
