/*
 * Service-side implementation of IEnvEstimationClient. One environment estimation session is
 * created from the IPosClientManager at construction. start and stop drive it and return its
 * Status as an int for the binder reply, and unBind stops it. Session updates reach the remote
 * listener through ListenerBridge.
 */
package com.here.services.envestimation.internal;

import android.content.Intent;
import android.os.RemoteException;

import com.here.odnp.posclient.IPosClientManager;
import com.here.odnp.posclient.envestimation.IEnvEstimationSession;
import com.here.odnp.util.Log;
import com.here.posclient.EnvironmentEstimation;
import com.here.services.internal.IBoundService;

/**
 * This class implements the environment estimation service interface.
 * @hide
 *
 */
public class EnvEstimationClientService extends IEnvEstimationClient.Stub implements IBoundService {

    private static final String TAG = "services.envestimation.internal.EnvEstimationClientService";

    private final IEnvEstimationSession mSession;

    public EnvEstimationClientService(final IPosClientManager posClientManager,
                                      final Intent startIntent) {
        if (posClientManager == null)
            throw new IllegalArgumentException("posClientManager is null");

        mSession = posClientManager.createEnvEstimationSession();
    }

    @Override
    public void unBind() {
        // Stops the session when the binding ends, so estimation does not keep running for a
        // departed client.
        mSession.stop();
    }

    /**
     * Starts the environment estimation session and forwards its updates to the given listener.
     *
     * @param listener - event listener
     * @throws RemoteException
     * @return Status
     */
    @Override
    public int start(EnvEstimationListener listener) throws RemoteException {
        Log.i(TAG, "start");
        // Each start wraps the remote listener in a new bridge for the session.
        return mSession.start(new ListenerBridge(listener)).toInt();
    }

    /**
     * Stops the environment estimation session.
     *
     * @throws RemoteException
     * @return Status
     */
    @Override
    public int stop() throws RemoteException {
        Log.i(TAG, "stop");
        return mSession.stop().toInt();
    }

    /**
     * Bridge to wrap remote listener.
     *
     */
    public static class ListenerBridge implements com.here.posclient.envestimation.EnvEstimationListener {
        private EnvEstimationListener mListener;

        public ListenerBridge(EnvEstimationListener listener) {
            mListener = listener;
        }

        @Override
        public void onEnvEstimationChanged(EnvironmentEstimation environmentEstimation) {
            // Reads environmentType only for logging; the full object is what reaches the
            // listener.
            Log.i(TAG, "ListenerBridge.onEnvEstimationChanged: state=" + environmentEstimation.environmentType);
            try {
                if (mListener != null)
                    mListener.onEnvEstimationChanged(environmentEstimation);
            } catch (RemoteException e) {
                Log.e(TAG, "ListenerBridge.onEnvEstimationChanged: RemoteException");
                // After the first failed remote call the listener is dropped, so later updates are
                // skipped instead of failing again each time. The bridge does not stop the
                // session.
                mListener = null;
            }
        }
    }

}
