/*
 * Keeps the app instance UUID, first read from storage, and pushes each newly assigned value to
 * FlyBuyApi. Rotation replaces it with a generated id, and one weakly held listener hears of
 * changes.
 */
package com.radiusnetworks.flybuy.sdk.manager

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.util.generateAppInstanceId
import com.radiusnetworks.flybuy.sdk.util.getAppInstanceId
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Internal class for exposing and updating the AppInstanceId*/
internal class AppInstanceManager(context: Context) {

    private var applicationContext: Context =
        context.applicationContext

    /**
     * Held weakly, so the callback only fires while its caller keeps a reference to it, and each
     * registration replaces the last.
     */
    private var listenerReference: WeakReference<((UUID) -> Unit)?> =
        WeakReference(null)

    var appInstanceID: UUID =
        getAppInstanceId(applicationContext)
        private set(value) {
            val oldValue = field
            field = value

            // Sent on every assignment, even an unchanged one.
            FlyBuyApi.setAppInstanceId(value.toString())

            // Listeners hear only of real changes.
            if (oldValue != value) {
                val listener = this.listenerReference.get()
                listener?.invoke(field)
            }
        }

    fun rotateAppInstanceID() {
        this.appInstanceID =
            generateAppInstanceId(this.applicationContext)
    }

    fun setListener(callback: (UUID) -> Unit) {
        this.listenerReference = WeakReference(callback)

        // Deliver the current value to the new listener on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // The reference is read when the coroutine runs, so a later registration gets this
            // delivery instead.
            this@AppInstanceManager.listenerReference.get()?.invoke(this@AppInstanceManager.appInstanceID)
        }
    }
}
