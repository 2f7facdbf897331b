/*
 * Holds the Api descriptor whose createController opens an EnvEstimationClient and wraps it in a
 * controller. As a side effect it publishes a fresh EnvEstimationProvider in the static
 * envEstimationServiceProvider field. That field stays null until some client first creates the
 * controller.
 */
package com.here.services.envestimation;

import android.content.Context;

import com.here.services.Api;
import com.here.services.HereLocationApiClient;
import com.here.services.envestimation.internal.EnvEstimationClient;
import com.here.services.envestimation.internal.EnvEstimationServicesController;
import com.here.services.internal.ServiceController;

/**
 * This class is intended to contain the static Api instances that accesses the
 * environment estimation service.
 */
public class EnvEstimationServices {

    // Api instance
    public static final Api<Api.Options.None> API = new Api<Api.Options.None>() {

        @Override
        public ServiceController createController(Context context, Options options) {
            final EnvEstimationClient client = EnvEstimationClient.open(context);
            final EnvEstimationServicesController controller = new EnvEstimationServicesController(client);

            // The provider resolves controllers per call through
            // apiClient.getServiceController(API), so it returns whatever controller the given
            // client registered, or null if the lookup throws.
            envEstimationServiceProvider = new EnvEstimationProvider(context, new ServiceController.Provider<EnvEstimationServicesController>() {
                @Override
                public EnvEstimationServicesController getController(HereLocationApiClient apiClient) {
                    EnvEstimationServicesController controller = null;
                    try {
                        controller = (EnvEstimationServicesController) apiClient.getServiceController(API);
                     } catch (Exception ex) {
                        controller = null;
                    }
                    return controller;
                }
            });

            return controller;
        }
    };

    /**
     * Replaced each time createController runs, so readers get the provider from the latest call.
     */
    public static EnvEstimationApi envEstimationServiceProvider;
}
