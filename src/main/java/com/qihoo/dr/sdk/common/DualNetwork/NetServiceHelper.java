/*
 * Binds to a network service and hands the caller a ready IBaseNetService once the service reports
 * a status change, or reports failure. The constructor picks the service class from the current
 * network and builds the connection. connect binds and arms a timeout, onServiceConnected
 * registers a status listener, and the listener's call is posted to the main thread to deliver
 * onServiceReady. Success, failure and timeout all end in notifyConnected or notifyFailed, which
 * cancel the timeout and clear the callback, so a callback is answered at most once. disconnect
 * unbinds and resets the shared state.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qihoo.dr.sdk.common.json.NetworkHelper;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.SysUtil;

public final class NetServiceHelper {
   public static final Class<?> mainProcessServiceClass = MainProcessNetService.class;
   public static final Class<?> cellularServiceClass = CellularTransportNetService.class;
   private Context context;
   private ServiceConnection serviceConnection;
   private Class<?> serviceClass;
   private IBaseNetService service;
   private NetServiceCallback callback;
   private boolean connected;
   private Handler handler;
   private long timeoutMillis;
   private Runnable timeoutRunnable;

   public NetServiceHelper(Context context) {
      // When isCarWifiNetwork reports true, the cellular transport service is bound; otherwise the
      // main process service is bound.
      this(context, NetworkHelper.isCarWifiNetwork(context)?cellularServiceClass:mainProcessServiceClass);
   }

   private NetServiceHelper(Context context, Class<?> serviceClass) {
      this.timeoutMillis = 10000L;
      // The handler runs on the main looper, so the timeout and the ready notice both run on the
      // main thread.
      this.handler = new Handler(Looper.getMainLooper());
      this.timeoutRunnable = new Runnable() {
         @Override
         public final void run() {
            NetServiceHelper.this.notifyFailed();
         }
      };
      this.serviceConnection = new ServiceConnection() {
         @Override
         public final void onServiceConnected(ComponentName name, IBinder binder) {
            DRLog.d("NetServiceHelper", "bindCellularTransportNetServiceIfNeed onServiceConnected");
            NetServiceHelper.this.service = IBaseNetService.Stub.asInterface(binder);

            try {
               // Readiness waits for this listener, not for the bind itself: connected turns true
               // only when the service calls onStatusChanged.
               NetServiceHelper.this.service.registerStatusListener(new INetConfigStatusListener.Stub() {
                  @Override
                  public final void onStatusChanged() {
                     NetServiceHelper.this.connected = true;
                     // onStatusChanged may run on a binder thread, so delivery is posted to the
                     // main handler, where the other notices also run.
                     NetServiceHelper.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                           NetServiceHelper.this.notifyConnected();
                        }
                     });
                  }
               });
            } catch (Throwable e) {
               DRLog.e("NetServiceHelper", "onServiceConnected setNetConfigStatusListener", e);
               NetServiceHelper.this.notifyFailed();
            }

         }

         @Override
         public final void onServiceDisconnected(ComponentName name) {
            DRLog.d("NetServiceHelper", "bindCellularTransportNetServiceIfNeed onServiceDisconnected");
         }
      };
      this.context = context;
      this.serviceClass = serviceClass;
      if(serviceClass != null && serviceClass.equals(cellularServiceClass)) {
         // Queries the mobile data state; the result is not used.
         SysUtil.isMobileDataOn(context);
      }
   }

   public final void disconnect() {
      try {
         this.context.unbindService(this.serviceConnection);
      } catch (Throwable e) {
         DRLog.e("NetServiceHelper", "unbindCellularTransportNetService", e);
      }

      this.serviceConnection = null;
      this.service = null;
      this.callback = null;
      this.connected = false;
   }

   public final void connect(NetServiceCallback callback) {
      this.callback = callback;
      if(this.service == null) {
         this.cancelTimeout();
         // If no status change arrives within timeoutMillis (10000 ms), the runnable calls
         // notifyFailed.
         this.handler.postDelayed(this.timeoutRunnable, this.timeoutMillis);

         try {
            Intent intent = new Intent(this.context, this.serviceClass);
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
         } catch (Throwable e) {
            DRLog.e("NetServiceHelper", "bindCellularTransportNetService", e);
            this.notifyFailed();
         }
      } else if(this.connected) {
         // The service is bound and has already reported ready, so the new callback is answered at
         // once without rebinding.
         this.notifyConnected();
      } else {
         // Already bound but still waiting for a status change. The timeout is restarted, and the
         // new callback waits until onStatusChanged fires or the timeout expires.
         this.cancelTimeout();
         this.handler.postDelayed(this.timeoutRunnable, this.timeoutMillis);
      }

   }

   private void notifyConnected() {
      this.cancelTimeout();
      // The callback is cleared after use, so a later timeout or failure for the same connect
      // finds it null and does nothing.
      if(this.callback != null) {
         this.callback.onServiceReady(this.service);
         this.callback = null;
      }

   }

   private void notifyFailed() {
      this.cancelTimeout();
      if(this.callback != null) {
         this.callback.onFailure();
         this.callback = null;
      }

   }

   private void cancelTimeout() {
      this.handler.removeCallbacks(this.timeoutRunnable);
   }

   public interface NetServiceCallback {
      void onServiceReady(IBaseNetService service);

      void onFailure();
   }
}
