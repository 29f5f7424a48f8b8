/*
 * Binder interface for returning a result: onSuccess and onFailure each send an int code and two
 * strings. The side that handled a request holds a Proxy and calls one of the two methods, which
 * marshals the values and blocks until the Stub in the requesting process unpacks them and runs
 * its own onSuccess or onFailure, on a binder thread when the processes differ.
 */
package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteControlCallback extends IInterface {
    void onSuccess(int errcode, String errMsg, String response) throws RemoteException;

    void onFailure(int errcode, String errMsg, String response) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteControlCallback {
        private static final String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IRemoteControlCallback";

        /**
         * onSuccess is FIRST_CALL_TRANSACTION and onFailure the next code; both sides must use the
         * same values.
         */
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process is the Stub itself and is returned as is, so calls are
         * direct; other binders are wrapped in a Proxy, and null maps to null.
         */
        public static IRemoteControlCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IRemoteControlCallback)) {
                return ((IRemoteControlCallback) iin);
            }
            return new IRemoteControlCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    final int errcode = data.readInt();
                    final String errMsg = data.readString();
                    final String response = data.readString();
                    this.onSuccess(errcode, errMsg, response);
                    // Reported back so the Proxy's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    final int errcode = data.readInt();
                    final String errMsg = data.readString();
                    final String response = data.readString();
                    this.onFailure(errcode, errMsg, response);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IRemoteControlCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes the int then both strings, the order onTransact reads them; writeString
             * accepts null strings.
             */
            @Override
            public void onSuccess(int errcode, String errMsg, String response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errcode);
                    _data.writeString(errMsg);
                    _data.writeString(response);
                    // Flags 0 block the caller until the receiver's onTransact returns, so a slow
                    // onSuccess holds up the sending side.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels are recycled in finally, even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(int errcode, String errMsg, String response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errcode);
                    _data.writeString(errMsg);
                    _data.writeString(response);
                    // Same blocking transaction as onSuccess, under the failure code.
                    mRemote.transact(Stub.TRANSACTION_onFailure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
