/*
 * Drives PresenceManager and its locators under Robolectric. A locator is made from an 8-byte
 * identifier and an optional payload, then started and stopped through the manager, while its
 * listener records each callback as text. Starting and stopping queue intents for PresenceService,
 * and runStartedServices delivers them as Android would before the test reads the Bluetooth LE
 * advertiser shadow. Each test begins with a new, unconfigured manager, with the advertise and
 * connect permissions granted and the adapter on. The tests check the layout of the advertised
 * service data, the refusal of bad input or a wrong call order, and failures from a missing
 * permission or disabled Bluetooth.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.os.ParcelUuid
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyInitializationException
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PresenceLocatorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val presenceUUID = UUID.fromString("0a1b2c3d-4e5f-6071-8293-a4b5c6d7e8f9")
    /**
     * Eight bytes is the length createLocatorWithIdentifier accepts; seven bytes is refused in
     * badLocatorsAndCallsAreRefused.
     */
    private val identifier = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
    private lateinit var manager: PresenceManager

    /** What a locator's listener heard, in order. */
    private class Heard : LocatorListener {
        val events = mutableListOf<String>()
        override fun onStarted(locator: PresenceLocator) { events += "started" }
        override fun onStopped(locator: PresenceLocator) { events += "stopped" }
        /**
         * Every error that reaches a listener is expected to be a PresenceError; if it is not, the
         * cast fails the test.
         */
        override fun onFailure(locator: PresenceLocator, error: SdkError) { events += "failed ${(error as PresenceError).type}" }
        override fun onEvent(locator: PresenceLocator, type: Int) { events += "event $type" }
    }

    @Before
    fun setUp() {
        // each test starts a new process, in which PresenceManager is not yet configured
        ReflectionHelpers.setField(PresenceManager.Companion, "instance", null)
        // Because the companion's instance was cleared, this builds a new manager, so configure
        // may be called again and the not-configured checks can fire.
        manager = PresenceManager.getInstance()
        // Starting with permissions granted and the adapter enabled lets each test take away only
        // the one condition it checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
    }

    private fun locator(id: ByteArray = identifier, payload: String? = null): Pair<PresenceLocator?, SdkError?> {
        // The pair is read as soon as the call returns, so it only holds what a callback that runs
        // before the return has set; otherwise both halves stay null.
        var result: Pair<PresenceLocator?, SdkError?> = null to null
        manager.createLocatorWithIdentifier(id, payload) { locator, error -> result = locator to error }
        return result
    }

    /**
     * The service that currently receives intents; it stays null until runStartedServices first
     * builds one.
     */
    private var service: ServiceController<PresenceService>? = null

    /**
     * Hands PresenceService each intent that the app started it with, as Android would: to the
     * running service, or to a new one once it has stopped itself.
     */
    private fun runStartedServices() {
        while (true) {
            // Drains, in order, every intent queued by startService since the last call.
            val intent = shadowOf(app).nextStartedService ?: break
            // A service that has stopped itself is dropped, so the next intent goes to a newly
            // created one.
            val running = service?.takeUnless { shadowOf(it.get()).isStoppedBySelf }
            service = running?.withIntent(intent) ?: Robolectric.buildService(PresenceService::class.java, intent).create()
            service!!.startCommand(0, 1)
            // Lets work that was posted to the main looper run before the next intent or the
            // test's asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private val advertiser get() = shadowOf(adapter.bluetoothLeAdvertiser)

    @Test
    fun aStartedLocatorIsAdvertisedUntilStopped() {
        manager.configure(app, presenceUUID)
        val locator = locator(payload = "order 42").first!!
        val heard = Heard().also { locator.listener = it }

        manager.start(locator)
        runStartedServices()
        assertEquals(listOf("started"), heard.events)
        assertEquals(1, advertiser.advertisingSetRequestCount)
        // The service data is keyed by presenceUUID and holds 20 bytes: the UUID's most
        // significant 64 bits, big-endian because that is ByteBuffer's default order, then the 8
        // identifier bytes, then 4 trailing bytes, which are 0, 2, 0, 0 for the payload "order 42"
        // and all zero for the locator without a payload below.
        val bytes = advertiser.lastAdvertisingData.serviceData[ParcelUuid(presenceUUID)]!!
        assertEquals(20, bytes.size)
        assertArrayEquals(java.nio.ByteBuffer.allocate(8).putLong(presenceUUID.mostSignificantBits).array(), bytes.copyOfRange(0, 8))
        assertArrayEquals(identifier, bytes.copyOfRange(8, 16))
        assertEquals(listOf<Byte>(0, 2, 0, 0), bytes.copyOfRange(16, 20).toList())

        // stop returns null on success; the stopped callback and the end of advertising only show
        // once the service has handled the intent that stop queued.
        assertNull(manager.stop())
        runStartedServices()
        assertEquals(listOf("started", "stopped"), heard.events)
        assertEquals(0, advertiser.advertisingSetRequestCount)

        val plain = locator().first!!.apply { listener = Heard() }
        manager.start(plain)
        runStartedServices()
        assertEquals(listOf<Byte>(0, 0, 0, 0), advertiser.lastAdvertisingData.serviceData[ParcelUuid(presenceUUID)]!!.copyOfRange(16, 20).toList())
        // The locator started last is the one the manager reports as active.
        assertEquals(plain, manager.active)
    }

    @Test
    fun badLocatorsAndCallsAreRefused() {
        // Before configure, start and stop throw instead of reporting an error, and a second
        // configure throws as well.
        assertThrows(FlyBuyInitializationException::class.java) { manager.start(PresenceLocator(presenceUUID, identifier)) }
        assertThrows(FlyBuyInitializationException::class.java) { manager.stop() }
        manager.configure(app, presenceUUID)
        assertThrows(FlyBuyRuntimeException::class.java) { manager.configure(app, presenceUUID) }

        // Lengths are checked when a locator is made: a 7-byte identifier is refused, and 32
        // characters is the longest payload accepted.
        assertEquals(PresenceErrorType.INVALID_PRESENCE_IDENTIFIER_LENGTH, (locator(id = identifier.copyOf(7)).second as PresenceError).type)
        assertEquals(PresenceErrorType.INVALID_PAYLOAD_LENGTH, (locator(payload = "x".repeat(33)).second as PresenceError).type)
        assertEquals(null, locator(payload = "x".repeat(32)).second)
        // Once the manager is configured, stop with nothing started returns an error instead of
        // throwing.
        assertEquals(PresenceErrorType.LOCATOR_NOT_STARTED, (manager.stop() as PresenceError).type)

        val running = locator().first!!
        val heard = Heard().also { running.listener = it }
        manager.start(running)
        runStartedServices()
        val second = locator().first!!.apply { listener = Heard() }
        // No service run follows this start, so the refusal reaches the running locator's listener
        // at once, while the second locator's listener hears nothing.
        manager.start(second)
        assertEquals(listOf("started", "failed LOCATOR_ALREADY_STARTED"), heard.events)
        assertEquals(emptyList<String>(), (second.listener as Heard).events)
    }

    @Test
    fun missingPermissionOrBluetoothReachesTheListener() {
        manager.configure(app, presenceUUID)
        val locator = locator().first!!
        val heard = Heard().also { locator.listener = it }

        // A missing advertise permission is reported right away, and no service intent is queued.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)
        manager.start(locator)
        assertEquals(listOf("failed BLUETOOTH_INSUFFICIENT_PERMISSION"), heard.events)
        assertNull(shadowOf(app).nextStartedService)
        manager.stop()
        runStartedServices()

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)
        // With the permission granted again but the adapter off, the failure only comes after the
        // service runs, so the check reads the last recorded event.
        shadowOf(adapter).setEnabled(false)
        manager.start(locator)
        runStartedServices()
        assertEquals("failed BLUETOOTH_IS_DISABLED", heard.events.last())
    }
}
