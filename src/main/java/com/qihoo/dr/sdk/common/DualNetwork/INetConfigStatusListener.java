/*
 * Defines a no-argument notice that a service can fire to tell a registered client that its
 * network configuration status changed. Stub receives transaction 1 and calls onStatusChanged;
 * Proxy sends that transaction from the other side and waits for the reply. No asInterface is
 * declared here, so callers such as IBaseNetService.Stub wrap an incoming binder by hand.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetConfigStatusListener extends IInterface {
   void onStatusChanged() throws RemoteException;

   public abstract static class Stub extends Binder implements INetConfigStatusListener {
      public Stub() {
         this.attachInterface(this, "com.qihoo.dr.sdk.common.DualNetwork.INetConfigStatusListener");
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.qihoo.dr.sdk.common.DualNetwork.INetConfigStatusListener");
            // When the caller is in another process, this runs on the binder thread that received
            // the call, so implementations hand UI work to another thread.
            this.onStatusChanged();
            reply.writeNoException();
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString("com.qihoo.dr.sdk.common.DualNetwork.INetConfigStatusListener");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      static final class Proxy implements INetConfigStatusListener {
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public final IBinder asBinder() {
            return this.remote;
         }

         @Override
         public final void onStatusChanged() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.qihoo.dr.sdk.common.DualNetwork.INetConfigStatusListener");
               // A synchronous call with flags 0; it returns after the listener's onStatusChanged
               // has finished on the far side.
               this.remote.transact(1, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
