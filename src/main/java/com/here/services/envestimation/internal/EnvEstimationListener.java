/*
 * Binder interface for the callback that carries EnvironmentEstimation updates from the service to
 * a client, in the shape AIDL produces. Stub is the receiving side: it unpacks transactions and
 * calls onEnvEstimationChanged. Proxy is the sending side: it packs the object into a Parcel.
 * _Parcel handles nullable objects with a presence flag, and Default is a no-op implementation.
 */
package com.here.services.envestimation.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.here.posclient.EnvironmentEstimation;

/**
 * @hide
 */
public interface EnvEstimationListener extends IInterface {
    public static final String DESCRIPTOR = "com.here.services.envestimation.internal.EnvEstimationListener";

    void onEnvEstimationChanged(EnvironmentEstimation environmentEstimation) throws RemoteException;

    public static abstract class Stub extends Binder implements EnvEstimationListener {
        static final int TRANSACTION_onEnvEstimationChanged = 1;

        public Stub() {
            // Registering itself as the local interface for DESCRIPTOR lets asInterface return
            // this object directly in the same process instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static EnvEstimationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // Same-process binders resolve to the local object, and any other binder is
                // wrapped in a Proxy that sends transactions.
                return iin != null && iin instanceof EnvEstimationListener ? (EnvEstimationListener)iin : new EnvEstimationListener.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user transaction range must start with the DESCRIPTOR token, so a
            // parcel written for another interface is rejected with an exception.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch(code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onEnvEstimationChanged:
                    // No reply is written because the call is sent one-way.
                    EnvironmentEstimation environmentEstimation = EnvEstimationListener._Parcel.readTypedObject(data, EnvironmentEstimation.CREATOR);
                    this.onEnvEstimationChanged(environmentEstimation);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements EnvEstimationListener {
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

            public void onEnvEstimationChanged(EnvironmentEstimation environmentEstimation) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    EnvEstimationListener._Parcel.writeTypedObject(data, environmentEstimation, 0);
                    // FLAG_ONEWAY returns without waiting for the receiver. A null reply is
                    // therefore passed, and exceptions thrown by the remote listener are not
                    // reported to the sender.
                    this.mRemote.transact(TRANSACTION_onEnvEstimationChanged, data, null, Stub.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // A leading 0 means null. Any other value means the object follows, as
            // writeTypedObject writes it after a 1.
            return parcel.readInt() != 0 ? c.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }

        }
    }

    class Default implements EnvEstimationListener {
        public void onEnvEstimationChanged(EnvironmentEstimation environmentEstimation) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
