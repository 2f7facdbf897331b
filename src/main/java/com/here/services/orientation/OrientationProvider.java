/*
 * Implements the orientation API by finding the orientation controller registered with a given
 * location API client and passing subscribe and unsubscribe on to that controller's
 * OrientationClient. Each subscription wraps the caller's listener in a ListenerBridge, a local
 * binder stub. The service process calls back into that stub across processes, and the stub hands
 * each update to the listener.
 */
package com.here.services.orientation;

import android.content.Context;
import android.os.RemoteException;

import com.here.posclient.Orientation;
import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;
import com.here.services.internal.ServiceController;
import com.here.services.orientation.internal.OrientationClient;
import com.here.services.orientation.internal.OrientationListener;
import com.here.services.orientation.internal.OrientationServicesController;

public class OrientationProvider implements OrientationApi {

    private static final String TAG = "services.orientation.OrientationProvider";

    /**
     * The controller is looked up on every call. A null result means the API client has no
     * orientation controller, and both methods report that as UsageError.
     */
    private final ServiceController.Provider<OrientationServicesController> mProvider;

    public OrientationProvider(Context context, ServiceController.Provider<OrientationServicesController> provider) {
        if (provider == null) {
            throw new IllegalArgumentException("provider is null");
        }
        mProvider = provider;
    }

    /**
     * Returns null when no controller is found, so callers must check the result before using it.
     */
    public OrientationClient getClient(HereLocationApiClient apiClient) {
        OrientationServicesController controller = mProvider.getController(apiClient);
        if (controller == null) {
            return null;
        }
        return controller.getOrientationClient();
    }

    @Override
    public Status subscribe(HereLocationApiClient hereLocationApiClient,
                            OrientationListener listener) {

        final OrientationClient client = getClient(hereLocationApiClient);
        if (client == null) {
            return Status.UsageError;
        }
        // A new bridge is created for every subscribe call. The bridge is the binder object that
        // OrientationClient sends to the service.
        return client.subscribe(new ListenerBridge(listener));
    }

    @Override
    public Status unsubscribe(HereLocationApiClient hereLocationApiClient,
                              OrientationListener listener) {
        final OrientationClient client = getClient(hereLocationApiClient);
        if (client == null) {
            return Status.UsageError;
        }
        // The listener argument is not passed on here, because the remote unsubscribe call carries
        // no listener.
        return client.unsubscribe();
    }

    /**
     * Receives onOrientationChanged transactions from the service and passes each Orientation
     * straight to the wrapped listener.
     */
    public static class ListenerBridge extends OrientationListener.Stub {
        final OrientationListener mListener;

        public ListenerBridge(OrientationListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onOrientationChanged(Orientation orientation) throws RemoteException {
            mListener.onOrientationChanged(orientation);
        }

    }
}
