/*
 * Declares the PDR operations reached through a HereLocationApiClient: checking whether PDR is
 * enabled, and adding or removing a Listener for state-change and reset events.
 */
package com.here.services.positioning.deadreckoning.pdr;

import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;

public interface PdrApi {

    boolean isPdrEnabled(HereLocationApiClient apiClient);

    Status subscribePdrHealthEvents(HereLocationApiClient apiClient, Listener listener);

    Status unsubscribePdrHealthEvents(HereLocationApiClient apiClient, Listener listener);

    interface Listener {

        void onPdrStateChanged(PdrStateEvent event);

        void onPdrReset(PdrResetEvent event);

    }

}
