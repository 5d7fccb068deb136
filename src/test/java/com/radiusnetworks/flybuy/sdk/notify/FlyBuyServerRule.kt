package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import flybuy.server.FlyBuyServer
import java.util.concurrent.Executors
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The FlyBuy server stand-in that the app's FlyBuyApi talks to, a test WorkManager, and the
 * permissions that the app would have asked for.
 */
class FlyBuyServerRule : ExternalResource() {
    val app = RuntimeEnvironment.getApplication()!!
    lateinit var server: FlyBuyServer

    override fun before() {
        server = FlyBuyServer()
        System.setProperty("flybuy.api.url", server.baseUrl())
        // workers run on their own threads, as WorkManager runs them, so a scan worker may wait
        val workers = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(workers).build())
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.POST_NOTIFICATIONS
        )
    }

    override fun after() {
        server.close()
        System.clearProperty("flybuy.api.url")
    }

    fun uniqueWork(name: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** Waits up to 10 s for a condition that background work makes true. */
    fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
            Thread.sleep(20)
        }
    }
}
