/*
 * Binder interface through which a client asks the environment estimation service to start or
 * stop, following the AIDL layout. Proxy writes the interface token and arguments, transacts and
 * reads back an int status. Stub, on the service side, checks the token, calls the implementation
 * and writes the result. The listener travels as a binder, so the service can call it back across
 * processes.
 */
package com.here.services.envestimation.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** @hide */
public interface IEnvEstimationClient extends IInterface {
    public static final String DESCRIPTOR = "com.here.services.envestimation.internal.IEnvEstimationClient";

    int start(EnvEstimationListener listener) throws RemoteException;

    int stop() throws RemoteException;

    public static abstract class Stub extends Binder implements IEnvEstimationClient {
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 2;

        public Stub() {
            // Attaching itself makes asInterface return this object for callers in the same
            // process, skipping parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IEnvEstimationClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IEnvEstimationClient ? (IEnvEstimationClient)iin : new IEnvEstimationClient.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range carry the token. System codes such as
            // INTERFACE_TRANSACTION are handled without it.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch(code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start:
                    // The listener arrives as a raw binder and is turned into an
                    // EnvEstimationListener; a null binder yields a null listener.
                    EnvEstimationListener _arg0 = EnvEstimationListener.Stub.asInterface(data.readStrongBinder());
                    int _result = this.start(_arg0);
                    // writeNoException must come before the result because Proxy reads the
                    // exception header first and the int after it.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_stop:
                    int _result_stop = this.stop();
                    reply.writeNoException();
                    reply.writeInt(_result_stop);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IEnvEstimationClient {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public int start(EnvEstimationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the listener's binder, or null when the listener is null, so the
                    // service can call it back.
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    // readException rethrows an exception reported by the service before the int
                    // status is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public int stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                    // The reply layout mirrors start: an exception header, then the int status
                    // from the service's stop.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    class Default implements IEnvEstimationClient {
        public int start(EnvEstimationListener listener) throws RemoteException {
            // Reports 0 without making any remote call.
            return 0;
        }

        public int stop() throws RemoteException {
            return 0;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
