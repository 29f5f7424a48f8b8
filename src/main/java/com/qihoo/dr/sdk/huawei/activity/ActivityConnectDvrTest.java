/*
 * A manual test screen for the recorder connection, in which each button triggers one action. The
 * actions are automatic connect, disconnect or a status readout from ConnectDvrBaseActivity, or
 * opening the main, settings or Wi-Fi password screens. The firmware-check button lazily builds an
 * FwOtaHelper whose wait-connect callback calls connectDvrAuto. onCameraConnected then feeds the
 * connected camera's model, serial and firmware version into that helper. Connection events are
 * reported as toasts, and onDestroy ends the SDK session for App.getCameraSsid() and destroys the
 * helper.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.WifiPasswordDialog;
import com.qihoo.dr.sdk.huawei.ota.FwOtaHelper;
import com.qihoo.dr.utils.DrToast;

/**
 * 测试连接记录仪.
 */
public class ActivityConnectDvrTest extends ConnectDvrBaseActivity {
    private EditText ssidInput;
    /**
     * Null until the firmware-check button is first pressed, then reused; the connect callback and
     * onDestroy therefore test it for null.
     */
    FwOtaHelper otaHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_connect_dvr_test);
        setTitle("测试连接记录仪");

        findViewById(R.id.dr_btn_get_connect_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView statusText = findViewById(R.id.dr_connect_status);
                // Shows the raw connectStatus number from the base class, then opens the Wi-Fi
                // password dialog with a fixed sample SSID to exercise that dialog.
                statusText.setText(String.valueOf(getConnectStatus().connectStatus));

                WifiPasswordDialog dialog = new WifiPasswordDialog(ActivityConnectDvrTest.this);
                dialog.setTitle(R.string.dr_dlg_input_wifi_pwd_title);
                dialog.setSsid("EXAMPLE_123455");
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        ssidInput = findViewById(R.id.dr_edit_connect_ssid);
        // Pre-filled sample SSID for the connect-from-SSID test.
        ssidInput.setText("Example行车记录仪-853E");
        findViewById(R.id.dr_btn_connect_from_ssid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDvrAuto();
            }
        });

        findViewById(R.id.dr_btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityDvrMain.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dr_btn_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDvr();
            }
        });

        findViewById(R.id.dr_btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityDvrMoreSettings.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.dr_btn_check_fw_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper and its wait-connect listener are built once, so repeated presses
                // reuse the same instance.
                if (otaHelper == null) {
                    otaHelper = new FwOtaHelper(ActivityConnectDvrTest.this);
                    otaHelper.mWaitConnectListener = new FwOtaHelper.WaitConnectListener() {
                        @Override
                        public void onWaitConnect() {
                            connectDvrAuto();
                        }
                    };
                }

                // These values come from a newly constructed CameraModel, not from a connected
                // camera. The connected camera's values reach the helper through
                // onCameraConnected.
                CameraModel deviceInfo = new CameraModel();
                otaHelper.setDvrInfo(deviceInfo.getModel(), deviceInfo.sn, deviceInfo.fwVerJson);

                // 发起固件更新查询
                otaHelper.requestFwCheck();
            }
        });
    }

    @Override
    protected final void onCameraConnected(Camera camera) {
        super.onCameraConnected(camera);

        DrToast.showToast("连接成功");

        // Forwards the connection only if a firmware check was started from this screen, since
        // that is the only place otaHelper is created.
        if (otaHelper != null) {
            otaHelper.onDvrConnected(camera.getModel(), camera.getSn(), camera.getFwVersion());
        }

    }

    @Override
    protected final void handleCameraDisconnected(boolean reconnecting) {
        super.handleCameraDisconnected(reconnecting);

        DrToast.showToast("连接断开");
    }

    @Override
    protected final void onDisconnectDvr() {
        super.onDisconnectDvr();
        DrToast.showToast("断开连接成功");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the SDK session tied to the current camera SSID when this test screen is destroyed.
        DrSdk.destroy(App.getCameraSsid());

        if (otaHelper != null) {
            otaHelper.destroy();
        }
    }
}
