package com.here.services.envestimation.internal;

import com.here.services.envestimation.EnvEstimationServices;
import com.here.services.internal.Manager;
import com.here.services.internal.ServiceController;

/**
 * Implementation of the ServiceController interface specifically for EnvEstimation services. This class
 * will enable the creation and removal of connections between the application and the Environment Estimation services.
 *
 */
public class EnvEstimationServicesController implements ServiceController {

    private final EnvEstimationClient mClient;

    public EnvEstimationServicesController(EnvEstimationClient client) {
        mClient = client;
    }

    /**
     * Forwards the client's connection events as ServiceController callbacks tagged with
     * EnvEstimationServices.API, so the listener knows which API changed state.
     */
    @Override
    public void connect(final ConnectionListener listener) {
        mClient.connect(new Manager.ConnectionListener() {

            @Override
            public void onConnected() {
                listener.onServiceConnected(EnvEstimationServices.API);
            }

            @Override
            public void onConnectionFailed() {
                listener.onServiceConnectionFailed(EnvEstimationServices.API);
            }

            @Override
            public void onDisconnected() {
                listener.onServiceDisconnect(EnvEstimationServices.API);
            }
        });
    }

    @Override
    public void disconnect() {
        mClient.disconnect();
    }

    /**
     * Returns the client instance given to the constructor. The provider uses it for start and
     * stop.
     */
    public EnvEstimationClient getEnvEstimationClient() {
        return mClient;
    }
}
