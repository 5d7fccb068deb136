/*
 * Holds the process-wide presence entry point: configure must run once before start, stop or
 * locator creation, which otherwise throw. start records the locator as active and asks the
 * locator manager's listener to begin, which here sends a start-advertising intent to
 * PresenceService; stop sends the matching stop intent. The active locator stays set until
 * notifyStopped clears it, and the notify methods route service callbacks to that locator's
 * listener. start, stop and notifyStopped share one lock, so the active slot is checked and
 * changed atomically.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.content.Context
import android.content.Intent
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyInitializationException
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import com.radiusnetworks.flybuy.sdk.util.hasBluetoothAdvertiseConnectPermission
import java.util.UUID

class PresenceManager
private constructor(arg: Unit) {
    private lateinit var locatorManager: LocatorManager

    // Reading active or presenceUUID before configure fails, because locatorManager is a lateinit
    // that is not yet set.
    val active
        get() = locatorManager.active

    val presenceUUID: UUID
        get() = locatorManager.presenceUUID

    private var initialized = false
    private lateinit var applicationContext: Context

    private val serviceInterface = object : PresenceListener {
        override fun onPresenceEntered() {
            val context = applicationContext
            // Without the permission no service is started; the error goes to the locator just
            // made active, which stays active.
            if (context.hasBluetoothAdvertiseConnectPermission()) {
                val intent = Intent(context, PresenceService::class.java)
                intent.putExtra("extra_presence_service_start_advertising", true)
                context.startService(intent)
            } else {
                PresenceManager.getInstance()
                    .notifyError(PresenceError(PresenceErrorType.BLUETOOTH_INSUFFICIENT_PERMISSION))
            }
        }

        override fun onPresenceExited() {
            val context = applicationContext
            val intent = Intent(context, PresenceService::class.java)
            intent.putExtra("extra_presence_service_stop_advertising", true)
            context.startService(intent)
        }
    }

    internal fun notifyError(sdkError: SdkError) {
        // Does nothing when no locator is active or it has no listener; the same holds for
        // notifyEvent and notifyStarted.
        locatorManager.active?.let { it.listener?.onFailure(it, sdkError) }
    }

    internal fun notifyEvent(type: Int) {
        locatorManager.active?.let { it.listener?.onEvent(it, type) }
    }

    internal fun notifyStarted() {
        locatorManager.active?.let { it.listener?.onStarted(it) }
    }

    internal fun notifyStopped() {
        // The boxed 0 is a cached Integer, so every block here shares one lock
        synchronized(0 as Any) {
            val copy = locatorManager.active
            locatorManager.active = null
            copy?.listener?.onStopped(copy)
        }
    }

    /**
     * call to start the FlyBuy Presence Locator
     * @param locator the locator to use
     */
    fun start(locator: PresenceLocator) {
        checkIfInitialized()
        synchronized(0 as Any) {
            if (locatorManager.active != null) {
                // The error reaches the listener of the locator already running, not the one
                // passed in, which is dropped.
                notifyError(PresenceError(PresenceErrorType.LOCATOR_ALREADY_STARTED))
                return
            }
            locatorManager.active = locator
            locatorManager.presenceListener.onPresenceEntered()
        }
    }

    /**
     * call to stop the FlyBuy Presence Locator
     */
    fun stop(): SdkError? {
        checkIfInitialized()
        synchronized(0 as Any) {
            if (locatorManager.active == null) {
                return PresenceError(PresenceErrorType.LOCATOR_NOT_STARTED)
            }
            // Does not clear active, so a second stop before notifyStopped runs is accepted again
            // rather than returning LOCATOR_NOT_STARTED.
            locatorManager.presenceListener.onPresenceExited()
        }
        return null
    }

    private fun checkIfInitialized() {
        if (!initialized) {
            throw FlyBuyInitializationException(
                javaClass.simpleName,
                "${javaClass.simpleName}.configure(...)"
            )
        }
    }

    /**
     * call to initialize FlyBuy Presence
     * @param context the Android context
     * @param presenceUUID the FlyBuy presence UUID
     */
    @Synchronized
    fun configure(
        context: Context,
        presenceUUID: UUID
    ) {
        if (initialized) {
            throw FlyBuyRuntimeException("PresenceManager.configure called more than once.")
        }
        // Keeps the application context so the singleton does not hold on to an Activity passed
        // in.
        this.applicationContext = context.applicationContext

        locatorManager = LocatorManager(presenceUUID, serviceInterface)
        initialized = true
        logv(false, "PresenceManager configured")
    }

    fun createLocatorWithIdentifier(
        presenceIdentifier: ByteArray,
        payload: String? = null,
        callback: (PresenceLocator?, SdkError?) -> Unit
    ) {
        checkIfInitialized()
        locatorManager.createLocatorWithIdentifier(presenceIdentifier, payload, callback)
    }

    // The private constructor is passed here, so instances come only through the holder's
    // getInstance.
    companion object : SingletonHolder<PresenceManager, Unit>(::PresenceManager)
}
