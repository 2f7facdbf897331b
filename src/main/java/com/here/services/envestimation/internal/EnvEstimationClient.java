/*
 * Manages one binding to the environment estimation service. connect binds with an intent from
 * ServiceUtil, and the inner Connection receives the binder, stores its IEnvEstimationClient in
 * mClient and reports to the ConnectionListener. start and stop forward to mClient and yield
 * GeneralError until a binder has arrived or after it is lost. mConnection and mClient are guarded
 * by this object's monitor, which the synchronized methods and the Connection's failure path
 * share. disconnect clears mConnection, so a later connect binds anew.
 */
package com.here.services.envestimation.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.here.odnp.util.Log;
import com.here.posclient.Status;
import com.here.services.internal.Manager;
import com.here.services.internal.ServiceNotFoundException;
import com.here.services.internal.ServiceUtil;

/**
 * Environment Estimation Services Client. It is used for establishing connection to, and invoking
 * methods on, the service.
 *
 * @hide
 */

public class EnvEstimationClient implements Manager {

    private static final String TAG = "services.envestimation.internal.EnvEstimationClient";

    private final Context  mContext;
    private Connection mConnection;
    private IEnvEstimationClient mClient;

    /**
     * Creates the {@link EnvEstimationClient} instance.
     */
    private EnvEstimationClient(Context context) {
        mContext = context;
    }

    /**
     * Binds only when no Connection exists. Otherwise the listener is told onConnected at once
     * without a new bind, whether or not the binder has arrived yet.
     */
    private synchronized void bindService(final ConnectionListener connectionListener) {
        if (mConnection == null) {
            try {
                Intent intent = ServiceUtil.getServiceInfo(mContext).getIntent();
                intent.setAction("com.here.services.EnvEstimation");
                Connection connection = new Connection(connectionListener);
                // Stored before bindService is called, so the Connection's failure path finds it
                // set and unbinds it.
                mConnection = connection;
                // A false result from bindService is unbound and turned into an exception, so it
                // takes the same failure path as a missing service.
                if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT)) {
                    mContext.unbindService(connection);
                    throw new RuntimeException();
                }
            } catch (RuntimeException | ServiceNotFoundException e) {
                // Any failure leaves no connection recorded, so the next connect tries to bind
                // again.
                mConnection = null;
                connectionListener.onConnectionFailed();
            }
        } else {
            connectionListener.onConnected();
        }
    }

    private synchronized void handleServiceConnected(IEnvEstimationClient service) {
        mClient = service;
    }

    private synchronized void handleServiceDisconnected(IEnvEstimationClient client) {
        // Only the binder this connection delivered is cleared, matched by equals against mClient.
        if (client != null && client.equals(mClient))
            mClient = null;
        // Unbinding here means the platform will not restore the binding on its own, so a fresh
        // connect is needed.
        disconnect();
    }

    /**
     * Open a connection to the EnvEstimationService.
     *
     * @param context The context to use
     * @return The new EnvEstimationClient instance.
     */
    public static EnvEstimationClient open(Context context) {
        return new EnvEstimationClient(context);
    }

    @Override
    public void connect(final ConnectionListener connectionListener) {
        bindService(connectionListener);
    }

    @Override
    public synchronized void disconnect() {
        // Unbind errors are logged and swallowed, and mConnection is cleared in finally either
        // way.
        try {
            if (null != mConnection)
                mContext.unbindService(mConnection);
        } catch (Exception e){
            Log.e(TAG, "disconnect: failed to unbind service", e);
        } finally {
            mConnection = null;
        }
    }

    /**
     * Start getting environment estimation
     *
     * @param listener - event listener
     * @return Status
    */
    public synchronized Status start (EnvEstimationListener listener) {
        try {
            // Read under the lock, so a disconnect on another thread cannot clear it mid-call.
            IEnvEstimationClient client = mClient;
            Log.i(TAG, "start: client=" + client);
            if (client != null)
                return Status.fromInt(client.start(listener));
        } catch (RemoteException e) {
            Log.e(TAG, "start: RemoteException", e);
        }
        return Status.GeneralError;
    }

    /**
     * Stop getting environment estimation
     *
     * @return Status
     */
    public synchronized Status stop () {
        try {
            IEnvEstimationClient client = mClient;
            Log.i(TAG, "stop: client=" + client);
            if (client != null)
                return Status.fromInt(client.stop());
        } catch (RemoteException e) {
            Log.e(TAG, "stop: RemoteException", e);
        }
        return Status.GeneralError;
    }

    /**
     * One instance exists per bind. mService remembers the binder it delivered, so a disconnect
     * clears only that one and notifies once.
     */
    public class Connection implements ServiceConnection {

        final ConnectionListener mListener;
        private IEnvEstimationClient mService;

        public Connection(ConnectionListener listener) {
            mListener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                // A placeholder binder for an unavailable service is turned into a
                // RemoteException, so it shares the failure path below.
                if (!ServiceUtil.isServiceNotAvailableBinder(iBinder)) {
                    IEnvEstimationClient service = IEnvEstimationClient.Stub.asInterface(iBinder);
                    mService = service;
                    handleServiceConnected(service);
                    if (mListener != null)
                        mListener.onConnected();
                } else
                    throw new RemoteException("service is not available");
            } catch (RemoteException e) {
                // Locks the outer client because mConnection is guarded by its monitor. The null
                // check avoids unbinding twice if disconnect already ran.
                synchronized (EnvEstimationClient.this) {
                    if (mConnection != null) {
                        mContext.unbindService(this);
                        mConnection = null;
                    }
                }
                if (mListener != null)
                    mListener.onConnectionFailed();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IEnvEstimationClient connectedService = mService;
            // Ignores a disconnect before any binder was delivered, so onDisconnected never fires
            // without an earlier onConnected from this connection.
            if (connectedService != null) {
                handleServiceDisconnected(connectedService);
                mService = null;
                if (mListener != null)
                    mListener.onDisconnected();
            }
        }
    }
}
