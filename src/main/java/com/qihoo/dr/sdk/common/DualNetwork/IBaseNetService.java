/*
 * Defines the binder contract for a network service that runs in another process. A caller can run
 * a named action, passing a parameters provider and a callback; send a control command with an int
 * and two strings; or register a listener for configuration status changes. Stub runs on the
 * service side: it unpacks each incoming transaction and calls the matching abstract method. Proxy
 * runs on the client side and packs the same arguments into a parcel in the same order. Both sides
 * must agree on transaction codes 1, 2 and 3 and on the write and read order, or the arguments
 * arrive shifted.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBaseNetService extends IInterface {
   int executeAction(String action, IParamsProvider paramsProvider, IActionCallback callback) throws RemoteException;

   void sendControl(int controlType, String param1, String param2, IControlCallback callback) throws RemoteException;

   void registerStatusListener(INetConfigStatusListener listener) throws RemoteException;

   public abstract static class Stub extends Binder implements IBaseNetService {
      public Stub() {
         // Registers this object under the descriptor, so asInterface in the same process can find
         // it through queryLocalInterface and skip parceling.
         this.attachInterface(this, "com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
      }

      public static IBaseNetService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
            // A local object is returned directly when the binder lives in this process; otherwise
            // calls go through a Proxy that marshals them over transact.
            return localInterface != null && localInterface instanceof IBaseNetService?(IBaseNetService)localInterface:new IBaseNetService.Stub.Proxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Codes 1 to 3 map to executeAction, sendControl and registerStatusListener in that
         // order, matching the codes Proxy passes to transact.
         switch(code) {
         case 1:
            // Rejects a parcel whose interface token differs from the descriptor Proxy writes, so
            // a mismatched caller gets an exception instead of misread arguments.
            data.enforceInterface("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
            String action = data.readString();
            IParamsProvider paramsProvider = null;
            // The provider arrives as a raw binder and may be null; it is wrapped the way
            // asInterface does it, using the local object first and a Proxy otherwise.
            IBinder providerBinder = data.readStrongBinder();
            if(providerBinder != null) {
               IInterface providerInterface = providerBinder.queryLocalInterface("com.qihoo.dr.sdk.common.DualNetwork.IParamsProvider");
               if(providerInterface != null && providerInterface instanceof IParamsProvider) {
                  paramsProvider = (IParamsProvider)providerInterface;
               } else {
                  paramsProvider = new IParamsProvider.Stub.Proxy(providerBinder);
               }
            }

            // The callback binder is read after the provider binder because Proxy writes them in
            // that order.
            int result = this.executeAction(action, paramsProvider, IActionCallback.Stub.asInterface(data.readStrongBinder()));
            // The no-exception marker must come before the result, since Proxy calls readException
            // before readInt.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
         case 2:
            data.enforceInterface("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
            this.sendControl(data.readInt(), data.readString(), data.readString(), IControlCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case 3:
            data.enforceInterface("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
            INetConfigStatusListener listener = null;
            IBinder listenerBinder = data.readStrongBinder();
            if(listenerBinder != null) {
               IInterface listenerInterface = listenerBinder.queryLocalInterface("com.qihoo.dr.sdk.common.DualNetwork.INetConfigStatusListener");
               if(listenerInterface != null && listenerInterface instanceof INetConfigStatusListener) {
                  listener = (INetConfigStatusListener)listenerInterface;
               } else {
                  listener = new INetConfigStatusListener.Stub.Proxy(listenerBinder);
               }
            }

            this.registerStatusListener(listener);
            reply.writeNoException();
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
            return true;
         default:
            // Unknown codes go to Binder, which handles its built-in transactions and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
         }
      }

      static final class Proxy implements IBaseNetService {
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public final IBinder asBinder() {
            return this.remote;
         }

         @Override
         public final int executeAction(String action, IParamsProvider paramsProvider, IActionCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               // The token comes first because the Stub's enforceInterface reads it before any
               // argument.
               data.writeInterfaceToken("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
               data.writeString(action);
               IBinder providerBinder;
               // A null provider is sent as a null binder, which the Stub turns back into a null
               // IParamsProvider.
               if(paramsProvider != null) {
                  providerBinder = paramsProvider.asBinder();
               } else {
                  providerBinder = null;
               }

               data.writeStrongBinder(providerBinder);
               IBinder callbackBinder;
               if(callback != null) {
                  callbackBinder = callback.asBinder();
               } else {
                  callbackBinder = null;
               }

               data.writeStrongBinder(callbackBinder);
               // Flags 0 make the call synchronous: transact blocks until the Stub has filled the
               // reply.
               this.remote.transact(1, data, reply, 0);
               // Rethrows any exception the Stub wrote into the reply, before the result is read.
               reply.readException();
               result = reply.readInt();
            } finally {
               // The parcels go back to the pool in finally, so a failed transact does not leak
               // them.
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public final void sendControl(int controlType, String param1, String param2, IControlCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
               // Written in the order the Stub reads them: the int, the first string, the second
               // string, then the callback binder.
               data.writeInt(controlType);
               data.writeString(param1);
               data.writeString(param2);
               IBinder callbackBinder;
               if(callback != null) {
                  callbackBinder = callback.asBinder();
               } else {
                  callbackBinder = null;
               }

               data.writeStrongBinder(callbackBinder);
               this.remote.transact(2, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         @Override
         public final void registerStatusListener(INetConfigStatusListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.qihoo.dr.sdk.common.DualNetwork.IBaseNetServiceBinder");
               IBinder listenerBinder;
               if(listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               data.writeStrongBinder(listenerBinder);
               this.remote.transact(3, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
