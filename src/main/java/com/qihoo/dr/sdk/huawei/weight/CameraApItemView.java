/*
 * Row view for a list of camera access points. It inflates its layout into itself and keeps
 * references to the SSID text, state text, signal image, encryption marker and loading view.
 * Callers fill a row only through the setters, except loadingView, which is public and is toggled
 * directly.
 */
package com.qihoo.dr.sdk.huawei.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

import java.util.Locale;

public final class CameraApItemView extends LinearLayout {

    private LinearLayout borderLayout;
    private TextView ssidView;
    private TextView stateView;
    private ImageView rssiImageView;
    private View encryptedView;
    /**
     * Public so callers can show or hide the per-row progress indicator without a setter.
     */
    public View loadingView;

    public CameraApItemView(final Context context) {
        super(context);
        final LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final String language = Locale.getDefault().getLanguage();
        mInflater.inflate(R.layout.dr_item_row_cameraaplist, this);
        borderLayout = (LinearLayout) findViewById(R.id.ItemRowCameraAP_Border);
        ssidView = (TextView) this.findViewById(R.id.ItemRowCameraAP_SSID);
        stateView = (TextView) this.findViewById(R.id.ItemRowCameraAP_State);
        rssiImageView = (ImageView) this.findViewById(R.id.ItemRowCameraAP_RssiImage);
        encryptedView = this.findViewById(R.id.ItemRowCameraAP_Encrypted);
        loadingView = findViewById(R.id.ItemRowCameraAP_Loading);
    }

    public void setSSID(String ssid) {
        ssidView.setText(ssid);
    }

    public void setSSIDColor(int color) {
        ssidView.setTextColor(color);
    }

    public void setState(String state) {
        stateView.setText(state);
    }

    public void setStateEnable(boolean enable) {
        stateView.setEnabled(enable);
    }

    public void setStateColor(int color) {
        stateView.setTextColor(color);
    }

    /**
     * GONE rather than INVISIBLE, so an open network's row gives up the space the marker would
     * take.
     */
    public void setEncrypted(boolean encrypted) {
        if (encrypted) {
            encryptedView.setVisibility(View.VISIBLE);
        } else {
            encryptedView.setVisibility(View.GONE);
        }
    }

    /**
     * Two overloads take either a ready drawable or a resource id for the signal-strength image.
     */
    public void setRssiIamge(Drawable d) {
        rssiImageView.setImageDrawable(d);
    }

    public void setRssiIamge(int resId) {
        rssiImageView.setImageResource(resId);
    }

    /**
     * Empty override, so calls to setPressed, including those the framework makes on touch or from
     * a pressed parent, never change this row's pressed state or pressed drawables.
     */
    @Override
    public void setPressed(boolean pressed) {
    }

    public LinearLayout getBorderLayout() {
        return borderLayout;
    }

    /**
     * Replaces only the stored reference; the view hierarchy is not changed, so getBorderLayout
     * then returns whatever was passed here.
     */
    public void setBorderLayout(LinearLayout borderLayout) {
        this.borderLayout = borderLayout;
    }

}
