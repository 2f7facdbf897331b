/*
 * Service-side implementation of IOrientationClient. It creates one orientation session from the
 * position client manager and forwards subscribe and unsubscribe to it, converting each Status the
 * session returns into the int sent over binder. Each subscription wraps the remote listener in a
 * ListenerBridge that relays the session's orientation updates back to the subscriber. unBind also
 * ends the session's subscription.
 */
package com.here.services.orientation.internal;

import android.content.Intent;
import android.os.RemoteException;

import com.here.odnp.posclient.IPosClientManager;
import com.here.odnp.posclient.orientation.IOrientationSession;
import com.here.odnp.util.Log;
import com.here.posclient.Orientation;
import com.here.services.internal.IBoundService;

public class OrientationClientService extends IOrientationClient.Stub implements IBoundService {

    private static final String TAG = "services.orientation.internal.OrientationClientService";

    private final IOrientationSession mSession;

    public OrientationClientService(IPosClientManager posClientManager, Intent intent) {
        if (posClientManager == null) {
            throw new IllegalArgumentException("posClientManager is null");
        }
        // The session is created once, here, and serves every later subscribe and unsubscribe on
        // this object.
        mSession = posClientManager.createOrientationSession();
    }

    @Override
    public int subscribe(OrientationListener listener) throws RemoteException {
        Log.i(TAG, "subscribe");
        return mSession.subscribe(new ListenerBridge(listener)).toInt();
    }

    @Override
    public void unBind() {
        mSession.unsubscribe();
    }

    @Override
    public int unsubscribe() throws RemoteException {
        Log.i(TAG, "unsubscribe");
        return mSession.unsubscribe().toInt();
    }

    /**
     * Adapts the position client's listener type to the binder listener, so session updates become
     * transactions to the subscriber.
     */
    public static class ListenerBridge implements com.here.posclient.orientation.OrientationListener {

        private OrientationListener mListener;

        public ListenerBridge(OrientationListener listener) {
            mListener = listener;
        }

        @Override
        public void onOrientationChanged(Orientation orientation) {
            try {
                Log.i(TAG, "ListenerBridge.onOrientationChanged: heading=" + orientation.heading +
                        " pitch=" + orientation.pitch +
                        " roll=" + orientation.roll
                );
                if (mListener != null) {
                    mListener.onOrientationChanged(orientation);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "ListenerBridge.onOrientationChanged: RemoteException");
                // After the first RemoteException the bridge drops its listener. Later updates are
                // still logged but no longer sent.
                mListener = null;
            }
        }
    }
}
