/*
 * Ties the orientation client into the generic service controller. connect forwards to
 * OrientationClient and turns its three connection events into ServiceController listener calls
 * tagged with OrientationServices.API, while disconnect unbinds. getOrientationClient gives
 * OrientationProvider the client for subscribe calls.
 */
package com.here.services.orientation.internal;

import com.here.services.internal.Manager;
import com.here.services.internal.ServiceController;
import com.here.services.orientation.OrientationServices;

public class OrientationServicesController implements ServiceController {

    private final OrientationClient mClient;

    public OrientationServicesController(OrientationClient client) {
        mClient = client;
    }

    @Override
    public void connect(ConnectionListener listener) {
        // A new adapter is made on every call. Later events from an existing binding go to the
        // adapter of the connect that created it, while later connects only get the immediate
        // onConnected.
        mClient.connect(new Manager.ConnectionListener() {
            @Override
            public void onConnected() {
                listener.onServiceConnected(OrientationServices.API);
            }

            @Override
            public void onConnectionFailed() {
                listener.onServiceConnectionFailed(OrientationServices.API);
            }

            @Override
            public void onDisconnected() {
                listener.onServiceDisconnect(OrientationServices.API);
            }
        });
    }

    @Override
    public void disconnect() {
        mClient.disconnect();
    }

    public OrientationClient getOrientationClient() {
        return mClient;
    }
}
