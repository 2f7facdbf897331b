/*
 * Binder callback interface through which the service pushes orientation updates to a subscriber.
 * Proxy, used in the service process, sends each update as a one-way transaction carrying the
 * Orientation in a Parcel. Stub, extended by the subscriber's bridge, reads the Orientation back
 * and calls onOrientationChanged. _Parcel holds the null-aware encoding both ends share, and
 * Default does nothing.
 */
package com.here.services.orientation.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.here.posclient.Orientation;

public interface OrientationListener extends IInterface {

    String DESCRIPTOR = "com.here.services.orientation.internal.OrientationListener";

    void onOrientationChanged(Orientation orientation) throws RemoteException;

    /**
     * Encodes an object behind a marker int: 1 followed by its contents, or 0 for null. This way a
     * null Orientation crosses the call and reads back as null.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // For example, a marker of 0 reads nothing more and yields null, while any non-zero
            // marker hands the rest of the parcel to the creator.
            return parcel.readInt() != 0 ? c.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel,
                                                                    T parcelable,
                                                                    int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    class Default implements OrientationListener {
        public void onOrientationChanged(Orientation orientation) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements OrientationListener {

        /**
         * Must match the code the peer process uses for this call.
         */
        static final int TRANSACTION_onOrientationChanged = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as the client interface: the local object when in-process, a Proxy
         * otherwise, and null for a null binder.
         */
        public static OrientationListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof OrientationListener) {
                return (OrientationListener) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transactionId, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (transactionId >= FIRST_CALL_TRANSACTION && transactionId <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (transactionId == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (transactionId) {

                case TRANSACTION_onOrientationChanged:
                    // No reply is written, because the proxy sends this call one-way with no reply
                    // parcel.
                    onOrientationChanged(_Parcel.readTypedObject(data, Orientation.CREATOR));
                    break;

                default:
                    return super.onTransact(transactionId, data, reply, flags);

            }
            return true;
        }

        public static class Proxy implements OrientationListener {

            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onOrientationChanged(Orientation orientation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 ask for the object to be written as is.
                    _Parcel.writeTypedObject(data, orientation, 0);
                    // FLAG_ONEWAY returns without waiting for the listener to run, so no reply
                    // parcel is passed.
                    mRemote.transact(TRANSACTION_onOrientationChanged, data, null, Binder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }


        }

    }

}
