/*
 * Binder interface that carries an action's progress, result JSON, failure JSON and finish token
 * between processes. Stub is the receiving side: it tags itself with the descriptor and turns each
 * incoming transaction code back into a method call. Proxy is the sending side: each method writes
 * the descriptor and its argument into a Parcel, makes a blocking transact, and rethrows any
 * exception the receiver reported. asInterface chooses between the local Stub and a new Proxy.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActionCallback extends IInterface {
    void onFail(String json) throws RemoteException;

    void onFinish(int token) throws RemoteException;

    void onProgress(float progress) throws RemoteException;

    void onSuccess(String json) throws RemoteException;

    abstract class Stub extends Binder implements IActionCallback {
        /**
         * Written first in every Proxy call and checked by enforceInterface before any argument is
         * read.
         */
        private static final String DESCRIPTOR = "com.qihoo.dr.sdk.common.DualNetwork.IActionCallback";
        /**
         * Codes must match between Proxy and onTransact; they start at 1, the value of
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onFail = 3;
        static final int TRANSACTION_onFinish = 4;
        static final int TRANSACTION_onProgress = 1;
        static final int TRANSACTION_onSuccess = 2;

        /**
         * Registering the descriptor lets queryLocalInterface return this object to callers in the
         * same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the Stub itself, so calls are direct; otherwise it
         * returns a Proxy that marshals every call, and a null binder gives null.
         */
        public static IActionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IActionCallback)) {
                return new Proxy(obj);
            }
            return (IActionCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code reads its one argument in the order Proxy wrote it, calls the method and
         * writes a no-exception reply. INTERFACE_TRANSACTION answers with the descriptor, and
         * unknown codes go to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFail:
                    data.enforceInterface(DESCRIPTOR);
                    onFail(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish(data.readInt());
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IActionCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public final void onProgress(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    // Flags 0 makes the call synchronous, so the caller waits until the receiver's
                    // method returns; readException then rethrows any exception the receiver
                    // wrote.
                    remote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onSuccess(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onFail(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    remote.transact(TRANSACTION_onFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onFinish(int token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(token);
                    remote.transact(TRANSACTION_onFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
