/*
 * Shows the recorder's MAC, serial number and model from the record DeviceInfoPersistenceUtils
 * keeps for HostCommunicateHelper.deviceId. Tapping the version row opens the firmware version
 * screen. Each field falls back to a "please connect device" string when no record is found or
 * that value is empty. For example, a record with only a MAC shows the MAC and the prompt in the
 * other two rows.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;

public class ActivityDvrInfo extends BaseActivity {
    private View fwVersionRow;

    private TextView macText;


    private TextView serialText;
    private TextView modelText;

    /**
     * Loaded once in onCreate and may be null; the version-row click reads it later.
     */
    private DeviceInfoPersistence deviceInfo;

    /**
     * Plain startActivity with no request code, so no result comes back to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityDvrInfo.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_dvr_info);
        setTitle(R.string.dr_dvr_info);

        macText = findViewById(R.id.dr_drv_setting_dvr_mac_option);
        serialText = findViewById(R.id.dr_drv_setting_dvr_serial_option);
        modelText = findViewById(R.id.dr_drv_setting_dvr_model_option);

        fwVersionRow = findViewById(R.id.dr_layout_setting_dvr_version);

        // The lookup key is the device id held statically by HostCommunicateHelper.
        deviceInfo = DeviceInfoPersistenceUtils.getDeviceInfo(ActivityDvrInfo.this, HostCommunicateHelper.deviceId);
        if (deviceInfo != null) {
            if (TextUtils.isEmpty(deviceInfo.mac)) {
                macText.setText(R.string.dr_please_connect_device);
            } else {
                macText.setText(deviceInfo.mac);
            }
            if (TextUtils.isEmpty(deviceInfo.sn)) {
                serialText.setText(R.string.dr_please_connect_device);
            } else {
                serialText.setText(deviceInfo.sn);
            }

            if (TextUtils.isEmpty(deviceInfo.model)) {
                modelText.setText(R.string.dr_please_connect_device);
            } else {
                modelText.setText(deviceInfo.model);
            }
        } else {
            macText.setText(R.string.dr_please_connect_device);
            serialText.setText(R.string.dr_please_connect_device);
            modelText.setText(R.string.dr_please_connect_device);
        }

        fwVersionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a null version when no stored record was found.
                ActivityDvrVersionInfo.start(ActivityDvrInfo.this, deviceInfo != null ? deviceInfo.fwVersion : null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
