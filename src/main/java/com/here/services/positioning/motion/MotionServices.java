/*
 * Exposes the motion API: API's createController opens a MotionClient, wraps it in a
 * MotionServicesController, and publishes a new MotionProvider. That provider finds its controller
 * by asking the api client for the one registered under API.
 */
package com.here.services.positioning.motion;

import android.content.Context;

import com.here.annotations.SuppressFBWarnings;
import com.here.odnp.util.Log;
import com.here.services.Api;
import com.here.services.HereLocationApiClient;
import com.here.services.internal.ServiceController;
import com.here.services.positioning.motion.internal.MotionClient;
import com.here.services.positioning.motion.internal.MotionServicesController;

public class MotionServices {

    private static final String TAG = "services.positioning.MotionServices";

    @SuppressFBWarnings("NM_FIELD_NAMING_CONVENTION")
    public static MotionApi MotionProvider;

    public static final Api<Api.Options.None> API = new Api<Api.Options.None>() {
        @Override
        public ServiceController createController(Context context, Api.Options options) {
            Log.v(TAG, "createController");
            MotionClient client = MotionClient.open(context);
            ServiceController controller = new MotionServicesController(client);
            MotionProvider = new MotionProvider(context, new ServiceController.Provider<MotionServicesController>() {
                @Override
                public MotionServicesController getController(HereLocationApiClient apiClient) {
                    try {
                        // The controller registered under API is cast to MotionServicesController.
                        return (MotionServicesController) apiClient.getServiceController(API);
                    } catch (Exception e) {
                        // Any failure here becomes null, which MotionProvider.getClient logs as a
                        // null controller.
                        return null;
                    }
                }
            });
            // The controller returned is built around the newly opened client.
            return controller;
        }
    };
}
