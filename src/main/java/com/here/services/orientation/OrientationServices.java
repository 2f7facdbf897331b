/*
 * Declares the orientation API entry. Its createController opens an OrientationClient, wraps it in
 * an OrientationServicesController and returns that controller. It also replaces the shared static
 * orientationServiceProvider with a new provider. That provider later finds the controller by
 * asking each API client for the one registered under API.
 */
package com.here.services.orientation;

import android.content.Context;

import com.here.services.Api;
import com.here.services.HereLocationApiClient;
import com.here.services.internal.ServiceController;
import com.here.services.orientation.internal.OrientationClient;
import com.here.services.orientation.internal.OrientationServicesController;

public class OrientationServices {

    private static final String TAG = "services.orientation.OrientationServices";

    /**
     * Stays null until createController has run once, and each later run overwrites it.
     */
    public static OrientationApi orientationServiceProvider;

    public static final Api<Api.Options.None> API = new Api<Api.Options.None>() {
        @Override
        public ServiceController createController(Context context, Api.Options options) {
            OrientationClient client = OrientationClient.open(context);
            OrientationServicesController controller = new OrientationServicesController(client);
            orientationServiceProvider =
                    new OrientationProvider(context, new ServiceController.Provider<OrientationServicesController>(){
                        @Override
                        public OrientationServicesController getController(HereLocationApiClient apiClient) {
                            try {
                                // Any exception during the lookup or the cast becomes null, which
                                // OrientationProvider turns into UsageError.
                                return (OrientationServicesController) apiClient.getServiceController(API);
                            } catch (Exception e) {
                                return null;
                            }
                        }
                    }
                    );
            return controller;
        }
    };
}
