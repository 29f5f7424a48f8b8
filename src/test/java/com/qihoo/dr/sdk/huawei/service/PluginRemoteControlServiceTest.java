/*
 * Checks the remote-control service that a host binds to, by sending JSON requests through its
 * binder and recording what the host's callback hears. Device records are saved first with
 * DeviceInfoPersistenceUtils, and each test then checks which ones remain. deleteHomeDevice and
 * deleteShareDevice remove the listed ids and answer success. deleteShareDevice also sends a local
 * broadcast when the id matches HostCommunicateHelper.deviceId. Unknown or unparsable requests are
 * answered with failure and leave the records untouched.
 */
package com.qihoo.dr.sdk.huawei.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.utils.BroadcastUtil;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginRemoteControlServiceTest {

    /** What the host's callback was told: "success code message" or "failure code message". */
    private final List<String> answers = new ArrayList<>();

    /**
     * Callback handed to every call; it keeps the code and message but ignores the response body.
     */
    private final IRemoteControlCallback.Stub hostCallback = new IRemoteControlCallback.Stub() {
        @Override
        public void onSuccess(int errcode, String errMsg, String response) {
            answers.add("success " + errcode + " " + errMsg);
        }

        @Override
        public void onFailure(int errcode, String errMsg, String response) {
            answers.add("failure " + errcode + " " + errMsg);
        }
    };

    @After
    public void forgetCurrentDevice() {
        // deviceId is static, so it is cleared after each test to keep one test's device in use
        // out of the next.
        HostCommunicateHelper.deviceId = null;
    }

    /** The host binds the exported service and calls through the binder it gets back. */
    private static IPluginRemoteControlInterface bindAsHost() {
        // create() runs the service's onCreate; onBind is then given an empty intent.
        PluginRemoteControlService service = Robolectric.buildService(PluginRemoteControlService.class).create().get();
        // For a binder in the same process, asInterface returns the local object, so calls run
        // synchronously and answers can be checked right after each call.
        return IPluginRemoteControlInterface.Stub.asInterface(service.onBind(new Intent()));
    }

    private static void storeDevice(Context context, String deviceId) {
        DeviceInfoPersistence info = new DeviceInfoPersistence();
        info.deviceId = deviceId;
        // The SSID is derived from the id, so a surviving record can be checked for its own data.
        info.ssid = "CAM-" + deviceId;
        DeviceInfoPersistenceUtils.saveDeviceInfo(context, info);
    }

    @Test
    public void deletingHomeDevicesDropsTheirStoredInfoAndAnswersTheHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeDevice(context, "dev-1");
        storeDevice(context, "dev-2");
        storeDevice(context, "dev-3");

        // The request names the function and lists ids as objects inside deviceIds; dev-1 and
        // dev-3 are deleted and dev-2 is kept.
        bindAsHost().call("{\"functionName\":\"deleteHomeDevice\",\"accessId\":\"a\","
                + "\"deviceIds\":[{\"deviceId\":\"dev-1\"},{\"deviceId\":\"dev-3\"}]}", hostCallback);

        assertNull(DeviceInfoPersistenceUtils.getDeviceInfo(context, "dev-1"));
        assertEquals("CAM-dev-2", DeviceInfoPersistenceUtils.getDeviceInfo(context, "dev-2").ssid);
        assertNull(DeviceInfoPersistenceUtils.getDeviceInfo(context, "dev-3"));
        // A home-device delete answers code 2001; the share-device test below expects 0.
        assertEquals("[success 2001 deleteHomeDevice success]", answers.toString());
    }

    @Test
    public void deletingTheSharedDeviceInUseTellsTheOpenScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeDevice(context, "dev-1");
        storeDevice(context, "dev-2");
        final List<String> heard = new ArrayList<>();
        // Listens for the delete-share-device broadcast so the test can count when one is sent.
        BroadcastUtil.registerLocalReceiver(context, "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_DELETE_SHARE_DEVICE",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        heard.add(intent.getAction());
                    }
                });
        IPluginRemoteControlInterface plugin = bindAsHost();

        // Another device than the one in use: removed quietly.
        HostCommunicateHelper.deviceId = "dev-1";
        plugin.call("{\"functionName\":\"deleteShareDevice\",\"deviceIds\":[{\"deviceId\":\"dev-2\"}]}", hostCallback);
        // Broadcast delivery is posted to the main looper, so it is idled before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeviceInfoPersistenceUtils.getDeviceInfo(context, "dev-2"));
        assertEquals(0, heard.size());

        // Deleting the device in use sends exactly one broadcast.
        plugin.call("{\"functionName\":\"deleteShareDevice\",\"deviceIds\":[{\"deviceId\":\"dev-1\"}]}", hostCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeviceInfoPersistenceUtils.getDeviceInfo(context, "dev-1"));
        assertEquals(1, heard.size());
        assertEquals("[success 0 deleteShareDevice success, success 0 deleteShareDevice success]", answers.toString());
    }

    @Test
    public void unknownFunctionsAndBadJsonAreRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeDevice(context, "dev-1");
        IPluginRemoteControlInterface plugin = bindAsHost();

        // An unknown function name gets its own message; a truncated JSON string and an empty
        // object both get the parse failure message.
        plugin.call("{\"functionName\":\"renameDevice\",\"deviceIds\":[{\"deviceId\":\"dev-1\"}]}", hostCallback);
        plugin.call("{\"functionName\":", hostCallback);
        plugin.call("{}", hostCallback);

        // None of the refused calls removed the stored record.
        assertNotNull(DeviceInfoPersistenceUtils.getDeviceInfo(context, "dev-1"));
        assertEquals("[failure -1 functionName unsupported, "
                + "failure -1 paramJsonString parse failure or unsupported, "
                + "failure -1 paramJsonString parse failure or unsupported]", answers.toString());
    }
}
