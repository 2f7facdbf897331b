package com.here.services.envestimation;

import com.here.posclient.EnvironmentEstimation;
import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;

/**
 * Interface to access Environment Estimation Services.
 */
public interface EnvEstimationApi {
    /**
     * Starts the environment estimation
     *
     * @param apiClient Reference to @HereLocationClient
     * @param listener - Listener for environment Estimation
     * @return Status
     */
    public Status start (HereLocationApiClient apiClient, Listener listener);

    /**
     * Stops the environment estimation
     *
     * @param apiClient Reference to @HereLocationClient
     * @return Status
     */
    public Status stop (HereLocationApiClient apiClient);

    /**
     * Implemented by clients wishing to be notified when the estimated environment changes
     */
    public static interface Listener {

        /**
         * Callback invoked when Environment Estimation Event happens.
         *
         * @param environmentEstimation Information about environment estimation
         */
        void onEnvEstimationChanged(EnvironmentEstimation environmentEstimation);
    }
}
