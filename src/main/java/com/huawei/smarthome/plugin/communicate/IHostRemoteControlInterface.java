/*
 * Binder interface with two requests, call and callV2, each sending a JSON string and an optional
 * IRemoteControlCallback. Stub is the receiving side: it turns incoming transactions back into
 * method calls on a subclass. Proxy is the sending side: it writes the interface token and
 * arguments into a Parcel and blocks in transact. Both sides must agree on the transaction codes
 * and on the order in which arguments are written and read.
 */
package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostRemoteControlInterface extends IInterface {
    void call(String paramJsonStr, IRemoteControlCallback callback) throws RemoteException;
    void callV2(String paramJsonStr, IRemoteControlCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IHostRemoteControlInterface {
        private static final String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IHostRemoteControlInterface";

        /**
         * Both sides must use the same offsets: call is FIRST_CALL_TRANSACTION and callV2 the next
         * code.
         */
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_callV2 = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the binder is the Stub itself, so it is returned directly and calls
         * skip marshalling; otherwise calls go through a Proxy. A null binder gives null.
         */
        public static IHostRemoteControlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IHostRemoteControlInterface)) {
                return ((IHostRemoteControlInterface) iin);
            }
            return new IHostRemoteControlInterface.Stub.Proxy(obj);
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
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    final String paramJsonStr = data.readString();
                    // A null binder yields a null callback, so implementations must allow it.
                    final IRemoteControlCallback callback = IRemoteControlCallback.Stub.asInterface(data.readStrongBinder());
                    this.call(paramJsonStr, callback);
                    // Lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_callV2: {
                    data.enforceInterface(DESCRIPTOR);
                    final String paramJsonStr = data.readString();
                    final IRemoteControlCallback callback = IRemoteControlCallback.Stub.asInterface(data.readStrongBinder());
                    this.callV2(paramJsonStr, callback);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IHostRemoteControlInterface {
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

            @Override
            public void call(String paramJsonStr, IRemoteControlCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(paramJsonStr);
                    // The callback travels as a binder so the remote side can call back into this
                    // process.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call that waits for the remote onTransact to
                    // finish.
                    mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void callV2(String paramJsonStr, IRemoteControlCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(paramJsonStr);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_callV2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
