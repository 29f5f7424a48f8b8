/*
 * List adapter that shows one CameraApItemView row per access point in the list it was given:
 * SSID, lock state, a four-level signal icon and a connection state label. The caller's list is
 * kept by reference, so changes to it appear after notifyDataSetChanged, and rows are recycled
 * through convertView.
 */
package com.qihoo.dr.sdk.huawei.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.dr.WIFI_AP_STATE;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.weight.CameraApItemView;

import java.util.ArrayList;
import java.util.List;

public final class CameraApAdapter extends BaseAdapter {
    public List<CameraAP> apList;
    private int selectedIndex;
    private Activity activity;

    public CameraApAdapter(Activity activity, List<CameraAP> apList) {
        this.apList = new ArrayList<>();
        this.activity = activity;
        this.apList = apList;
        this.selectedIndex = -1;
    }

    @Override
    public final int getCount() {
        return this.apList.size();
    }

    @Override
    public final Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < this.apList.size() ? this.apList.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (position >= 0 && position < this.apList.size()) {
            View rowView;
            CameraApItemView itemView;
            if (convertView == null) {
                itemView = new CameraApItemView(this.activity);
                rowView = itemView;
            } else {
                // The cast holds because this adapter only ever creates CameraApItemView rows.
                itemView = (CameraApItemView) (rowView = convertView);
            }

            CameraAP cameraAP = this.apList.get(position);
            if (cameraAP != null) {
                itemView.setSSID(cameraAP.getSSID());
                itemView.setEncrypted(cameraAP.getEncrypted());

                int rssi = cameraAP.getRssi();
                // RSSI in dBm maps to four icons: below -94 is 00, -94 to -85 is 01, -84 to -75 is
                // 02, -74 and up is 03; for example -80 is not below -84 but is below -74, giving
                // 02.
                if (rssi < -94) {
                    itemView.setRssiIamge(R.drawable.dr_camera_list_ap_signal_00);
                } else if (rssi < -84) {
                    itemView.setRssiIamge(R.drawable.dr_camera_list_ap_signal_01);
                } else if (rssi < -74) {
                    itemView.setRssiIamge(R.drawable.dr_camera_list_ap_signal_02);
                } else {
                    itemView.setRssiIamge(R.drawable.dr_camera_list_ap_signal_03);
                }

                WIFI_AP_STATE wifiApState = cameraAP.getState();
                // Hidden on every bind so a recycled row doesn't keep a loading indicator from an
                // earlier state.
                if (itemView.loadingView != null) {
                    itemView.loadingView.setVisibility(View.GONE);
                }
                itemView.setState(this.activity.getString(wifiApState.toStringID()));
                // Only CONNECTED enables the state label; every other state disables it.
                switch (wifiApState) {
                    case CONNECTED:
                        itemView.setStateEnable(true);
                        break;
                    default:
                        itemView.setStateEnable(false);
                }
            }

            return rowView;
        }
        // An out-of-range position returns convertView unchanged, which may be null.
        return convertView;
    }
}
