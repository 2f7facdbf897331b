/*
 * Manages the binding from the caller's process to the orientation service and the binder client
 * obtained from it. connect binds once and keeps the Connection. Later connect calls report
 * onConnected at once without rebinding. When the service attaches, Connection stores its
 * IOrientationClient through handleServiceConnected. After that, subscribe and unsubscribe forward
 * to it and convert the returned int into a Status. Before then, or once mClient is cleared, they
 * return GeneralError. mConnection and mClient are guarded by this object's monitor.
 */
package com.here.services.orientation.internal;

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

public class OrientationClient implements Manager {

    private static final String TAG = "services.orientation.internal.OrientationClient";
    private final Context mContext;

    /**
     * Non-null while a bind is in place. Its presence is what makes connect skip rebinding.
     */
    private Connection mConnection;
    /**
     * Set only once the service has connected. It is cleared again only when that same service
     * disconnects.
     */
    private IOrientationClient mClient;

    private OrientationClient(Context context) {
        mContext = context;
    }

    private synchronized void bindService(ConnectionListener listener) {
        if (mConnection == null) {
            try {
                // A ServiceNotFoundException from ServiceUtil is caught below and ends in
                // onConnectionFailed.
                Intent intent = ServiceUtil.getServiceInfo(mContext).getIntent();
                intent.setAction("com.here.services.Orientation");
                Connection newConnection = new Connection(listener);
                // BIND_AUTO_CREATE starts the service if it is not running. On success the
                // listener hears onConnected later from Connection, not from here.
                boolean ok = mContext.bindService(intent, newConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
                if (!ok) {
                    // A refused bind is still unbound, then takes the same failure path as a
                    // missing service, so the listener gets onConnectionFailed instead of waiting
                    // for a callback.
                    mContext.unbindService(newConnection);
                    throw new RuntimeException();
                }
                mConnection = newConnection;
            } catch (RuntimeException | ServiceNotFoundException e) {
                mConnection = null;
                listener.onConnectionFailed();
            }
        } else {
            // An existing binding reports onConnected at once, even if the service binder has not
            // arrived yet, so mClient may still be null.
            listener.onConnected();
        }
    }

    private synchronized void handleServiceConnected(IOrientationClient client) {
        mClient = client;
    }

    private synchronized void handleServiceDisconnected(IOrientationClient client) {
        // Clears mClient only if the disconnected service is the one stored, then drops the
        // binding in every case.
        if ((client != null) && client.equals(mClient)) {
            mClient = null;
        }
        disconnect();
    }

    public static OrientationClient open(Context context) {
        return new OrientationClient(context);
    }

    @Override
    public void connect(ConnectionListener listener) {
        bindService(listener);
    }

    @Override
    public synchronized void disconnect() {
        try {
            if (mConnection != null) {
                mContext.unbindService(mConnection);
            }
        } catch (Exception e) {
            Log.e(TAG, "disconnect: failed to unbind service", e);
        } finally {
            mConnection = null;
        }
    }

    public synchronized Status subscribe(OrientationListener listener) {
        try {
            IOrientationClient client = mClient;
            Log.i(TAG, "subscribe: client=" + client);
            // A missing client yields GeneralError, and so does a RemoteException from the call
            // (logged below).
            return ((client != null) ? Status.fromInt(client.subscribe(listener)) : Status.GeneralError);
        } catch (RemoteException e) {
            Log.e(TAG, "subscribe: RemoteException", e);
        }
        return Status.GeneralError;
    }

    public synchronized Status unsubscribe() {
        try {
            IOrientationClient client = mClient;
            Log.i(TAG, "unsubscribe: client=" + client);
            return ((client != null) ? Status.fromInt(client.unsubscribe()) : Status.GeneralError);
        } catch (RemoteException e) {
            Log.e(TAG, "unsubscribe: RemoteException", e);
        }
        return Status.GeneralError;
    }

    /**
     * Receives the service binder and reports the outcome to the listener given to the connect
     * call that created this connection.
     */
    public class Connection implements ServiceConnection {

        private final ConnectionListener mListener;
        private IOrientationClient mService;

        public Connection(ConnectionListener listener) {
            mListener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A binder that ServiceUtil reports as not available takes the same failure path
                // as a RemoteException.
                if (ServiceUtil.isServiceNotAvailableBinder(service)) {
                    throw new RemoteException("service is not available");
                }
                mService = IOrientationClient.Stub.asInterface(service);
                handleServiceConnected(mService);
                if (mListener != null) {
                    mListener.onConnected();
                }
            } catch (RemoteException e) {
                // Unbinds under the client's lock, and only if a binding is still recorded, so a
                // failure after disconnect does not unbind twice.
                synchronized (OrientationClient.this) {
                    if (mConnection != null) {
                        mContext.unbindService(this);
                        mConnection = null;
                    }
                }
                if (mListener != null) {
                    mListener.onConnectionFailed();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only a connection that actually received a service reports onDisconnected. After a
            // failed connect, mService stays null and nothing is reported.
            if (mService != null) {
                handleServiceDisconnected(mService);
                mService = null;
                if (mListener != null) {
                    mListener.onDisconnected();
                }
            }
        }
    }
}
