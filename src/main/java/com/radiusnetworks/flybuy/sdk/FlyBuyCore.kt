package com.radiusnetworks.flybuy.sdk

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.manager.AppInstanceManager
import com.radiusnetworks.flybuy.sdk.manager.ConfigManager
import com.radiusnetworks.flybuy.sdk.sync.SyncManager
import java.util.UUID

/** The FlyBuy SDK's core: the app instance id, the app config and its periodic sync. */
object FlyBuyCore {
    private lateinit var appInstanceManager: AppInstanceManager

    val appInstanceID: UUID
        get() = appInstanceManager.appInstanceID

    lateinit var config: ConfigManager
        private set

    lateinit var sync: SyncManager
        private set

    /** Call from Application.onCreate, before any other FlyBuy call. */
    fun configure(context: Context) {
        val applicationContext = context.applicationContext
        appInstanceManager = AppInstanceManager(applicationContext)
        FlyBuyApi.setAppInstanceId(appInstanceID.toString())
        config = ConfigManager(applicationContext)
        sync = SyncManager(applicationContext)
        sync.schedule()
    }
}
