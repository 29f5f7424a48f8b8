/*
 * Shows two version strings: the firmware version passed in by start through the "version_fw"
 * extra, and a fixed plugin version.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

public class ActivityDvrVersionInfo extends BaseActivity {
    private TextView fwVersionView;
    private TextView pluginVersionView;

    /**
     * The firmware version travels as an intent extra; onCreate handles a null or empty value.
     */
    public static void start(Context context, String fwVersion) {
        Intent intent = new Intent(context, ActivityDvrVersionInfo.class);
        intent.putExtra("version_fw", fwVersion);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_dvr_info_version);
        setTitle(R.string.dr_dvr_version_info);
        fwVersionView = findViewById(R.id.dr_drv_setting_dvr_name_version_fw_option);
        pluginVersionView = findViewById(R.id.dr_drv_setting_dvr_name_version_plugin_option);
        String fwVersion = getIntent().getStringExtra("version_fw");
        // When no firmware version is known, a prompt to connect the device is shown in its place.
        if (TextUtils.isEmpty(fwVersion)) {
            fwVersionView.setText(R.string.dr_please_connect_device);
        } else {
            fwVersionView.setText(fwVersion);
        }
        // The plugin version is a string literal here, so it has to be edited by hand whenever it
        // changes.
        pluginVersionView.setText("1.0.202106221102");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
