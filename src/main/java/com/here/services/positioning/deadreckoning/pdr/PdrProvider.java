/*
 * Implements PdrApi by looking up the DeadReckoningClient for the given api client with the
 * inherited getClient and forwarding each call to it. A missing client is handled in each method
 * instead of throwing.
 */
package com.here.services.positioning.deadreckoning.pdr;

import android.content.Context;

import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;
import com.here.services.internal.ServiceController;
import com.here.services.positioning.deadreckoning.AbstractDeadReckoningProvider;
import com.here.services.positioning.deadreckoning.internal.DeadReckoningClient;
import com.here.services.positioning.deadreckoning.internal.DeadReckoningServicesController;

public class PdrProvider extends AbstractDeadReckoningProvider implements PdrApi {

    public PdrProvider(Context context, ServiceController.Provider<DeadReckoningServicesController> provider) {
        super(context, provider);
    }

    @Override
    public boolean isPdrEnabled(HereLocationApiClient apiClient) {
        DeadReckoningClient client = getClient(apiClient);
        // With no client, PDR counts as disabled, not as an error.
        if (client == null) {
            return false;
        }
        return client.isPdrEnabled();
    }

    @Override
    public Status subscribePdrHealthEvents(HereLocationApiClient apiClient, Listener listener) {
        DeadReckoningClient client = getClient(apiClient);
        if (client == null) {
            // NotEnabledError is returned without touching the listener when no client can be
            // found.
            return Status.NotEnabledError;
        }
        return client.subscribePdrHealthEvents(listener);
    }

    @Override
    public Status unsubscribePdrHealthEvents(HereLocationApiClient apiClient, Listener listener) {
        DeadReckoningClient client = getClient(apiClient);
        if (client == null) {
            // Unsubscribing also reports NotEnabledError when there is no client, so callers can
            // tell that nothing was removed.
            return Status.NotEnabledError;
        }
        return client.unsubscribePdrHealthEvents(listener);
    }

}
