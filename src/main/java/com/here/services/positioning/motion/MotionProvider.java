/*
 * Implements MotionApi by wrapping each caller's Listener in a Binder ListenerBridge and
 * registering that bridge with the MotionClient found through the controller provider. The bridge
 * is kept in a map keyed by the listener, so unsubscribe can hand the same bridge back to the
 * client. ListenerBridge turns raw motion codes into MotionState values before calling the
 * listener.
 */
package com.here.services.positioning.motion;

import android.content.Context;
import android.os.RemoteException;

import com.here.odnp.util.Log;
import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;
import com.here.services.internal.ServiceController;
import com.here.services.positioning.motion.internal.MotionClient;
import com.here.services.positioning.motion.internal.MotionListener;
import com.here.services.positioning.motion.internal.MotionServicesController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MotionProvider implements MotionApi {
    private static final String TAG = "services.positioning.motion.MotionProvider";
    private final ServiceController.Provider<MotionServicesController> mProvider;
    /**
     * Maps each listener to the bridge registered for it. The synchronized wrapper locks each map
     * call on its own.
     */
    private final Map<Listener, ListenerBridge> mBridges = Collections.synchronizedMap(new HashMap<Listener, ListenerBridge>());

    public MotionProvider(Context context, ServiceController.Provider<MotionServicesController> provider) {
        // A provider is required because getClient calls it on every request.
        if (provider == null) {
            throw new IllegalArgumentException("provider is null");
        }
        mProvider = provider;
    }

    /**
     * Returns null, after logging, when apiClient is null, when no controller is found, or when
     * any of these lookups throws.
     */
    private MotionClient getClient(HereLocationApiClient apiClient) {
        try {
            if (apiClient == null) {
                Log.e(TAG, "getClient: apiClient is null");
                return null;
            }

            MotionServicesController controller = mProvider.getController(apiClient);
            if (controller == null) {
                Log.e(TAG, "getClient: controller is null");
                return null;
            }
            return controller.getMotionClient();
        } catch (Exception e) {
            Log.e(TAG, "getClient: error: %s", e);
            return null;
        }
    }

    @Override
    public Status subscribe(HereLocationApiClient apiClient, Listener listener) {
        MotionClient motionClient = getClient(apiClient);
        if (motionClient == null) {
            // Without a client, subscribe reports UsageError and stores no bridge.
            return Status.UsageError;
        }
        // A new bridge is built on every call, and a repeated subscribe for the same listener
        // replaces the stored bridge.
        ListenerBridge bridge = new ListenerBridge(listener);
        // The entry is stored before the client call and stays there whatever Status the client
        // returns.
        mBridges.put(listener, bridge);
        return motionClient.subscribe(bridge);
    }

    @Override
    public void unsubscribe(HereLocationApiClient apiClient, Listener listener) {
        MotionClient client = getClient(apiClient);
        // With no client, unsubscribe does nothing and reports nothing. Without a bridge from
        // subscribe there is nothing registered to remove.
        if (client != null) {
            // The entry is removed first, so a second unsubscribe for the same listener finds no
            // bridge and does nothing.
            ListenerBridge bridge = mBridges.remove(listener);
            if (bridge != null) {
                client.unsubscribe(bridge);
            }
        }
    }

    /**
     * Receives raw motion updates as a Binder stub and forwards them to one caller Listener.
     */
    public static class ListenerBridge extends MotionListener.Stub {

        final Listener mListener;

        public ListenerBridge(Listener listener) {
            mListener = listener;
        }

        @Override
        public void onMotionStateUpdate(int motionState, int timeUntilTransition) throws RemoteException {
            // A bridge built with a null listener drops every update.
            if (mListener == null) {
                return;
            }
            // A code outside the known values maps to Unknown.
            MotionState state = MotionState.fromInt(motionState);
            mListener.onMotionStateUpdate(state, timeUntilTransition);
        }
    }
}
