package com.qihoo.dr.sdk.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.huawei.activity.ActivityDvrMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInCamera;

/**
 * The start: the stand-in camera with a media folder, then the program as the host starts it (App,
 * then ActivityDvrMain with the host's extras, the phone on the camera's access point, the stand-in
 * host bound). It agrees to the privacy statement, taps the connect area, waits for the camera, then
 * writes target/main-screen.png and prints the texts the main screen shows. Alone:
 * mvn -B test -Dtest=StartOnStandInCamera
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOnStandInCamera {
    private static final String SSID = "DashCam-STANDIN00";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMainScreenConnectsToTheCamera() throws Exception {
        try (StandInCamera camera = new StandInCamera(folder.newFolder("media")).start()) {
            Application app = RuntimeEnvironment.getApplication();
            CameraAccessPoint.join(app, SSID);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            HostRemoteControlService.devices.put("device-1", new HostRemoteControlService.Device("My dash cam", SSID, camera.wifiPassword));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostRemoteControlService.class),
                    Robolectric.setupService(HostRemoteControlService.class).onBind(null));

            Intent host = new Intent(app, ActivityDvrMain.class).putExtra("deviceId", "device-1")
                    .putExtra("deviceName", "My dash cam").putExtra("accessId", "access-1");
            ActivityDvrMain main = Robolectric.buildActivity(ActivityDvrMain.class, host).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            privacy.findViewById(R.id.dr_dialog_btn_ok).performClick();
            main.findViewById(R.id.dr_layout_connect).performClick();
            // The app waits a while after a disconnect before it connects again: the main looper's
            // clock runs ahead of the real one. The status turns after the login, on the main looper.
            TextView status = main.findViewById(R.id.dr_tv_status_connect);
            String connected = main.getString(R.string.dr_dvr_connect_success);
            for (long end = System.currentTimeMillis() + 30000; !(DrSdk.isConnect() && connected.contentEquals(status.getText()))
                    && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            shadowOf(Looper.getMainLooper()).idle();

            View screen = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> shown = new ArrayList<>();
            texts(screen, shown);
            System.out.println("The main screen (target/main-screen.png) shows: " + shown);

            assertTrue(DrSdk.isConnect());
            assertTrue(shown.contains("My dash cam"));
            assertEquals(connected, status.getText().toString());
        }
    }

    private static void texts(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
