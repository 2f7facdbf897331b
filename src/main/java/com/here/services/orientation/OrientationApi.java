package com.here.services.orientation;

import com.here.posclient.Orientation;
import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;
import com.here.services.orientation.internal.OrientationListener;

/**
 * Entry point for orientation updates. Both calls report problems through the returned Status
 * rather than by throwing, so callers must check the result.
 */
public interface OrientationApi {
    /**
     * Callback for orientation changes. The subscribe and unsubscribe methods take the internal
     * OrientationListener, not this type.
     */
    interface Listener {
        void onOrientationChanged(Orientation orientation);
    }

    /**
     * Subscribe for orientation updates.
     *
     * @param hereLocationApiClient HERE Location Services API client instance
     * @param listener              Listener object
     * @return {@link com.here.posclient.Status#Success} if the request was added successfully, or another status if the request could not be added.
     */
    Status subscribe(HereLocationApiClient hereLocationApiClient,
                     OrientationListener listener);

    /**
     * Remove a previously added listener
     *
     * @param hereLocationApiClient HERE Location Services API client instance
     * @param listener              Listener object given when subscribing
     * @return {@link com.here.posclient.Status#Success} if the request was removed successfully, or another status if the request could not be removed.
     */
    Status unsubscribe(HereLocationApiClient hereLocationApiClient,
                       OrientationListener listener);
}
