/*
 * Adapts the public EnvEstimationApi onto the bound service client. start and stop look up the
 * EnvEstimationServicesController registered for the caller's HereLocationApiClient through the
 * injected provider, then forward to its EnvEstimationClient. The caller's Listener is wrapped in
 * a ListenerBridge, a binder stub, so the service can call it back across the process boundary. A
 * missing client maps to Status.UsageError before any remote call is made.
 */
package com.here.services.envestimation;

import android.content.Context;
import android.os.RemoteException;

import com.here.odnp.util.Log;
import com.here.posclient.EnvironmentEstimation;
import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;
import com.here.services.envestimation.internal.EnvEstimationClient;
import com.here.services.envestimation.internal.EnvEstimationListener;
import com.here.services.envestimation.internal.EnvEstimationServicesController;
import com.here.services.internal.ServiceController;

/** @hide */
public class EnvEstimationProvider implements EnvEstimationApi {

    private static final String TAG= "services.envestimation.EnvEstimationProvider";

    private final ServiceController.Provider<EnvEstimationServicesController> mProvider;


    public EnvEstimationProvider (Context context, ServiceController.Provider<EnvEstimationServicesController> provider) {
        if (provider == null)
            throw new IllegalArgumentException("provider is null");
        mProvider = provider;
    }

    /**
     * Returns null instead of throwing when the api client is null, when it has no controller for
     * this API, or when the lookup fails, so callers have only one case to check.
     */
    private EnvEstimationClient getClient(HereLocationApiClient apiClient) {
        try {
            if (apiClient == null) {
                Log.e(TAG, "getClient: apiClient is null");
                return null;
            }
            EnvEstimationServicesController controller = mProvider.getController(apiClient);
            if (controller == null) {
                Log.e(TAG, "getClient: controller is null");
                return null;
            }
            return controller.getEnvEstimationClient();
        } catch (Exception e) {
            Log.e(TAG, "getClient: error: %s", e);
            return null;
        }
    }

    @Override
    public Status start(HereLocationApiClient apiClient, Listener listener) {
        EnvEstimationClient client = getClient(apiClient);
        if (client == null)
            return Status.UsageError;
        // A new bridge is made on each call, so each start hands the service a distinct binder.
        return client.start(new ListenerBridge(listener));
    }

    @Override
    public Status stop(HereLocationApiClient apiClient) {
        EnvEstimationClient client = getClient(apiClient);
        if (client == null)
            return Status.UsageError;
        return client.stop();
    }

    public static class ListenerBridge extends EnvEstimationListener.Stub {
            final Listener mListener;

            public ListenerBridge(Listener listener) {
                mListener = listener;
            }

            @Override
            public void onEnvEstimationChanged(EnvironmentEstimation environmentEstimation) throws RemoteException {
                // A null listener is tolerated, and events are then dropped silently.
                Listener listener = mListener;
                if (listener != null)
                    listener.onEnvEstimationChanged(environmentEstimation);
            }
    }
}
