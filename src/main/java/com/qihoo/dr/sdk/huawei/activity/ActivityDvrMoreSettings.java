/*
 * Settings screen that fetches every device setting through DrSdk.getAllSetting and turns the
 * result into option rows with DvrSettingsProvider. The rows are shown in a SettingsListView, and
 * a loading layout stays visible until data arrives. On error the screen shows a toast with a
 * reason and closes itself after 500 ms. Activity results are forwarded to the list view so its
 * rows can handle screens they launched.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.content.Intent;
import android.view.View;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.sdk.common.settings.SettingOptionProvider;
import com.qihoo.dr.sdk.common.views.SettingsListView;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dvrsettings.DividerViewFactory;
import com.qihoo.dr.sdk.huawei.dvrsettings.DvrSettingsProvider;
import com.qihoo.dr.task.listener.GetAllSettingListener;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;

import java.util.List;

public class ActivityDvrMoreSettings extends ConnectDvrBaseActivity {

    SettingsListView settingsListView;
    DividerViewFactory settingsAdapter;
    View loadingLayout;

    /**
     * Converts the CameraSettingSupport returned by the SDK into the option list that feeds the
     * adapter.
     */
    SettingOptionProvider settingsParser = new DvrSettingsProvider();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dr_activity_title_dvr_settings);
        setContentView(R.layout.dr_activity_dvr_more_settings);

        loadingLayout = findViewById(R.id.dr_loading_layout);
        settingsListView = (SettingsListView) findViewById(R.id.dr_dvr_settings_layout);

        loadData();
    }

    private void loadData() {

        DrSdk.getAllSetting(new GetAllSettingListener() {
            @Override
            public void onSuccess(CameraSettingSupport cameraSetting) {
                DRLog.d("ActivityDvrMoreSettings", "loadData onSuccess cameraSetting = " + cameraSetting);

                // Called once from onCreate; the list stays hidden until this succeeds.
                List settingOptions = settingsParser.buildOptions(cameraSetting);

                // An empty option list only shows a toast. The loading layout stays up, the list
                // stays hidden, and the screen is not closed.
                if (settingOptions.size() <= 0) {
                    DrToast.showToast(getString(R.string.dr_load_dvr_settings_fail, getString(R.string.dr_error_msg_common)));
                    return;
                }

                // The adapter is created and attached on the first success and reused after that.
                // Its data list is replaced whole before notifyDataSetChanged.
                if (settingsAdapter == null) {
                    settingsAdapter = new DividerViewFactory();
                    settingsListView.setAdapter(settingsAdapter);
                }
                settingsAdapter.datas = settingOptions;
                settingsAdapter.notifyDataSetChanged();

                loadingLayout.setVisibility(View.GONE);
                settingsListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String errorCode) {
                DRLog.d("ActivityDvrMoreSettings", "loadData onError " + errorCode + ":" + DrConstants.errorCode2StrRes(errorCode));
                // A known error code is mapped through errorCode2StrRes. An empty or unknown code
                // falls back to the generic error message.
                String desc = !TextUtils.isEmpty(errorCode) && !errorCode.equals(Constants.ERROR_CODE_UNKNOWN) ? DrConstants.errorCode2StrRes(errorCode) : getString(R.string.dr_error_msg_common);
                DrToast.showToast(getString(R.string.dr_load_dvr_settings_fail, desc));

                // Finish is posted on the main looper 500 ms after the toast appears, so the
                // screen closes on the UI thread whichever thread ran the callback.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets option rows inside the list react to results of screens they started.
        if (settingsListView != null) {
            settingsListView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }


}
