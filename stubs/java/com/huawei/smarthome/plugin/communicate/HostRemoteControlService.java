// Stand-in for the smart-home host app that opens this plug-in: a host program, which can't be had
// here. The plug-in binds this service by its class name in its own package, as it binds the host's
// (HostRemoteControlManager), and asks it for a device's Wi-Fi credentials, to rename a device and to
// delete it. It answers from the device records it holds; while offline, a rename or a delete fails
// with the host's network error codes (-2001, -2004).
package com.huawei.smarthome.plugin.communicate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostRemoteControlService extends Service {

    /** A device the host knows: its name and the camera access point it joins. */
    public static final class Device {
        public volatile String name;
        public final String ssid;
        public final String password;

        public Device(String name, String ssid, String password) {
            this.name = name;
            this.ssid = ssid;
            this.password = password;
        }
    }

    /** The host's devices by id. */
    public static final Map<String, Device> devices = new ConcurrentHashMap<>();
    public static volatile boolean online = true;

    private final IHostRemoteControlInterface.Stub binder = new IHostRemoteControlInterface.Stub() {
        @Override
        public void call(String paramJsonStr, IRemoteControlCallback callback) throws RemoteException {
            callV2(paramJsonStr, callback);
        }

        @Override
        public void callV2(String paramJsonStr, IRemoteControlCallback callback) throws RemoteException {
            try {
                JSONObject request = new JSONObject(paramJsonStr);
                String function = request.optString("functionName");
                Device device = devices.get(request.optString("deviceId"));
                if (device == null) {
                    callback.onFailure(-1, "no such device", null);
                } else if ("getDeviceSsidAndPassword".equals(function)) {
                    JSONObject reply = new JSONObject().put("ssid", device.ssid).put("password", device.password);
                    callback.onSuccess(0, "ok", reply.toString());
                } else if ("setDeviceName".equals(function)) {
                    if (!online) {
                        callback.onFailure(-2001, "network error", null);
                        return;
                    }
                    device.name = request.optString("deviceName");
                    callback.onSuccess(0, "ok", null);
                } else if ("deleteDevice".equals(function)) {
                    if (!online) {
                        callback.onFailure(-2004, "network error", null);
                        return;
                    }
                    devices.remove(request.optString("deviceId"));
                    callback.onSuccess(0, "ok", null);
                } else {
                    callback.onFailure(-1, "functionName unsupported", null);
                }
            } catch (JSONException e) {
                callback.onFailure(-1, "bad request", null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
