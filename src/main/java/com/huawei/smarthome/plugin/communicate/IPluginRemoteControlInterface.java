/*
 * Binder interface with one request, call, carrying a JSON string and an optional
 * IRemoteControlCallback; Stub decodes incoming transactions into call on a subclass and Proxy
 * encodes call into a blocking transaction. Its descriptor differs from the host interface, so a
 * token from one is rejected by the other's enforceInterface.
 */
package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPluginRemoteControlInterface extends IInterface {
    void call(String paramJsonStr, IRemoteControlCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IPluginRemoteControlInterface {
        private static final String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface";

        /**
         * The only code besides the descriptor query; Proxy and Stub must agree on it.
         */
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when the binder lives in this process, a Proxy otherwise, and
         * null for a null binder.
         */
        public static IPluginRemoteControlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IPluginRemoteControlInterface)) {
                return ((IPluginRemoteControlInterface) iin);
            }
            return new IPluginRemoteControlInterface.Stub.Proxy(obj);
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
                    final IRemoteControlCallback callback = IRemoteControlCallback.Stub.asInterface(data.readStrongBinder());
                    this.call(paramJsonStr, callback);
                    // Writing no exception lets the caller's readException return normally once
                    // call returns.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IPluginRemoteControlInterface {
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
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Synchronous transaction: blocks until the receiving call returns.
                    mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
