/*
 * Forwards each broadcast it receives to FlyBuyCore.sync.onBootCompleted, without looking at the
 * context or the intent's action.
 */
package com.radiusnetworks.flybuy.sdk.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.radiusnetworks.flybuy.sdk.FlyBuyCore

class SyncBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        FlyBuyCore.sync.onBootCompleted()
    }
}
