// Stand-in for the Samsung Accessory SDK's ServiceConnectionIndicationBroadcastReceiver (not served):
// on the accessory framework's connection request for a service profile, it starts that profile's
// serviceImpl (from the accessory services file) with the request, so the agent can accept it.
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceConnectionIndicationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SimulatedWatch.ACTION_SERVICE_CONNECTION_REQUESTED.equals(intent.getAction())) {
            return;
        }
        String profileId = intent.getStringExtra(SimulatedWatch.EXTRA_PROFILE_ID);
        for (AccessoryServices.Profile profile : AccessoryServices.read(context)) {
            if (profile.id != null && profile.id.equals(profileId) && profile.serviceImpl != null) {
                context.startForegroundService(new Intent(intent).setClassName(context, profile.serviceImpl));
                return;
            }
        }
        Log.w("SAAgent", "No service profile " + profileId + " in the accessory services file");
    }
}
