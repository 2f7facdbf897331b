package com.here.app.wego.gear

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.samsung.android.sdk.accessory.ServiceConnectionIndicationBroadcastReceiver

/**
 * <p>
 *   Delegates Gear connection indications to the sdk receiver.
 * </p>
 * <p>
 *   Wrapping the sdk receiver catches exceptions if they are thrown while handling the broadcast.
 * </p>
 */
class GearSafeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any exception from the SDK receiver is caught and printed so that handling the broadcast
        // does not crash the app process.
        try {
            ServiceConnectionIndicationBroadcastReceiver().onReceive(
                context,
                intent
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
