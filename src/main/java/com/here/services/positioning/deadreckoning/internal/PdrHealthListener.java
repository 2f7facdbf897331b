/*
 * Carries PDR health events across processes over Binder: state changes and resets, each with a
 * millisecond timestamp. Stub receives incoming transactions and dispatches them to the abstract
 * methods. Proxy turns calls into parcels and sends them one-way. asInterface chooses between the
 * local object and a Proxy. Both sides must write and read the same fields in the same order: two
 * ints, then a long. Default ignores every event.
 */
package com.here.services.positioning.deadreckoning.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PdrHealthListener extends IInterface {

    /**
     * Proxy writes this as the interface token and Stub checks it with enforceInterface, so both
     * processes must use the same string.
     */
    String DESCRIPTOR = "com.here.services.positioning.deadreckoning.internal." + "PdrHealthListener";

    void onPdrStateChanged(int previousState, int newState, long timeSinceCellMonotonicMs) throws RemoteException;

    void onPdrReset(int reason, boolean softReset, long timeSinceCellMonotonicMs) throws RemoteException;

    abstract class Stub extends Binder implements PdrHealthListener {
        /**
         * onTransact must decode these codes the same way Proxy sends them; code 1 equals
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onPdrReset = 2;
        static final int TRANSACTION_onPdrStateChanged = 1;

        public Stub() {
            // Registers this object so that queryLocalInterface on it returns it, which lets
            // asInterface skip the Proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is local, and otherwise a new
         * Proxy around the remote binder.
         */
        public static PdrHealthListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof PdrHealthListener)) {
                return new Proxy(obj);
            }
            return (PdrHealthListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Reads the token ahead of the arguments, which moves the parcel position; it is
                // only applied to call codes, not to system codes such as INTERFACE_TRANSACTION.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onPdrStateChanged) {
                // Reads the arguments in the order Proxy wrote them: previousState, newState, then
                // the timestamp.
                onPdrStateChanged(data.readInt(), data.readInt(), data.readLong());
                return true;
            } else if (code != TRANSACTION_onPdrReset) {
                // Codes this interface does not know go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // The boolean arrives as an int; Proxy writes 1 or 0, and any non-zero value reads
                // as true.
                onPdrReset(data.readInt(), data.readInt() != 0, data.readLong());
                return true;
            }
        }

        public static class Proxy implements PdrHealthListener {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onPdrStateChanged(int previousState, int newState, long timeSinceCellMonotonicMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The token must come first so that enforceInterface on the receiving side
                    // matches it before the arguments are read.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(previousState);
                    _data.writeInt(newState);
                    _data.writeLong(timeSinceCellMonotonicMs);
                    // The call returns without waiting, so no reply parcel is passed and errors on
                    // the receiving side never reach the caller.
                    mRemote.transact(TRANSACTION_onPdrStateChanged, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            public void onPdrReset(int reason, boolean softReset, long timeSinceCellMonotonicMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reason);
                    // Parcels carry the boolean as an int, which onTransact turns back into a
                    // boolean by testing for non-zero.
                    _data.writeInt(softReset ? 1 : 0);
                    _data.writeLong(timeSinceCellMonotonicMs);
                    // Also one-way, so there is no reply and receiver errors are not reported
                    // back.
                    mRemote.transact(TRANSACTION_onPdrReset, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every event is ignored, and asBinder returns null, so it has no binder to pass to another
     * process.
     */
    class Default implements PdrHealthListener {

        @Override
        public void onPdrStateChanged(int previousState, int newState, long timeSinceCellMonotonicMs) throws RemoteException {

        }

        @Override
        public void onPdrReset(int reason, boolean softReset, long timeSinceCellMonotonicMs) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
