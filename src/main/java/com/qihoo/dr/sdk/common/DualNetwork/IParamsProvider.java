/*
 * Lets a caller expose a parameter string as a binder object that another process can query on
 * demand. Stub answers transaction 1 by calling getParams and writing the string after the
 * no-exception marker; Proxy sends that transaction and reads the string back. IBaseNetService
 * passes such a provider into executeAction, and its Stub wraps the binder itself because no
 * asInterface is declared here.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IParamsProvider extends IInterface {
   String getParams() throws RemoteException;

   public abstract static class Stub extends Binder implements IParamsProvider {
      public Stub() {
         this.attachInterface(this, "com.qihoo.dr.sdk.common.DualNetwork.IParamsProvider");
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.qihoo.dr.sdk.common.DualNetwork.IParamsProvider");
            String _result = this.getParams();
            reply.writeNoException();
            // The result may be null; writeString and readString carry a null string through
            // unchanged.
            reply.writeString(_result);
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString("com.qihoo.dr.sdk.common.DualNetwork.IParamsProvider");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      static final class Proxy implements IParamsProvider {
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public final IBinder asBinder() {
            return this.remote;
         }

         @Override
         public final String getParams() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.qihoo.dr.sdk.common.DualNetwork.IParamsProvider");
               this.remote.transact(1, data, reply, 0);
               // readException must come before readString, matching the Stub's writeNoException
               // followed by writeString.
               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }
}
