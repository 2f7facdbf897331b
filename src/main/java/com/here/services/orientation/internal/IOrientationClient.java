/*
 * Binder interface for the orientation service with two calls, subscribe and unsubscribe, each
 * returning an int status code. Stub is the service side: it unpacks incoming transactions and
 * calls the implementing methods. Proxy is the client side: it packs each call into a Parcel,
 * sends it through the remote binder and reads the status back. Both sides must agree on
 * DESCRIPTOR and the transaction codes. Default returns 0 from both calls and has no binder.
 */
package com.here.services.orientation.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOrientationClient extends IInterface {

    String DESCRIPTOR = "com.here.services.orientation.internal.IOrientationClient";

    int subscribe(OrientationListener listener) throws RemoteException;

    int unsubscribe() throws RemoteException;

    abstract class Stub extends Binder implements IOrientationClient {

        /**
         * Transaction codes must be the same on both sides. A peer that numbers them differently
         * would run the wrong method.
         */
        static final int TRANSACTION_subscribe = 1;

        static final int TRANSACTION_unsubscribe = 2;

        public Stub() {
            // Registering the descriptor lets asInterface find this object directly when caller
            // and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, so calls stay plain
         * method calls. Otherwise it wraps the binder in a Proxy that goes through transactions. A
         * null binder yields null.
         */
        public static IOrientationClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IOrientationClient) {
                return (IOrientationClient) iInterface;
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
                // Reads the interface token the proxy wrote first. A token for a different
                // descriptor makes the call throw instead of running.
                data.enforceInterface(DESCRIPTOR);
            }

            // Answers the descriptor query that IBinder.getInterfaceDescriptor sends.
            if (transactionId == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            int result;

            switch (transactionId) {

                case TRANSACTION_subscribe:
                    // Rebuilds the listener from the strong binder the proxy wrote, so the service
                    // can call back into the subscriber's process.
                    result = subscribe(OrientationListener.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception marker must come before the result, to match readException
                    // followed by readInt in the proxy.
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;

                case TRANSACTION_unsubscribe:
                    result = unsubscribe();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;

                default:
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(transactionId, data, reply, flags);
            }
            return true;
        }

        public static class Proxy implements IOrientationClient {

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
            public int subscribe(OrientationListener listener) throws RemoteException {
                // Both parcels come from the pool. They are recycled in finally even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the listener's binder so the service side can read it back with
                    // readStrongBinder.
                    data.writeStrongInterface(listener);

                    // Flags 0 make this a blocking call that waits for the service's reply.
                    mRemote.transact(TRANSACTION_subscribe, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int unsubscribe() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_unsubscribe, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }


        }

    }

    class Default implements IOrientationClient {

        public int subscribe(OrientationListener listener) throws RemoteException {
            return 0;
        }

        public int unsubscribe() throws RemoteException {
            return 0;
        }


        public IBinder asBinder() {
            return null;
        }

    }

}
