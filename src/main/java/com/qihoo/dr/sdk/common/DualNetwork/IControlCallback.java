/*
 * Binder interface with two argument-less calls that report whether a control request such as
 * cancel succeeded or failed. Stub receives transactions and dispatches them by code. Proxy sends
 * only the descriptor and waits for the reply.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IControlCallback extends IInterface {
    void onFail() throws RemoteException;

    void onSucces() throws RemoteException;

    abstract class Stub extends Binder implements IControlCallback {
        private static final String DESCRIPTOR = "com.qihoo.dr.sdk.common.DualNetwork.IControlCallback";
        static final int TRANSACTION_onFail = 2;
        /**
         * onSucces uses code 1 and onFail uses code 2; both ends must agree.
         */
        static final int TRANSACTION_onSucces = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a Proxy; a
         * null binder gives null.
         */
        public static IControlCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IControlCallback)) {
                return new Proxy(obj);
            }
            return (IControlCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * There are no arguments, so each case only checks the descriptor before calling the
         * method.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSucces:
                    data.enforceInterface(DESCRIPTOR);
                    onSucces();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFail:
                    data.enforceInterface(DESCRIPTOR);
                    onFail();
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IControlCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public final void onSucces() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking call; readException rethrows a failure reported by the receiver.
                    remote.transact(TRANSACTION_onSucces, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
