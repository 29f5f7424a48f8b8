/*
 * Singleton that keeps a single Toast and reuses it for every message shown through the static
 * showToast methods. The Toast is built lazily from mContext on the first show, so setContext must
 * be called before that. Because the Toast is kept, later context changes have no effect on it.
 * Each show replaces the text of the same Toast, so messages do not pile up.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class DrToast {
    private Context mContext = null;
    private Toast mToast = null;

    private Toast mCustomToast = null;
    private int mYOffset;
    private int mLayoutId;
    private static DrToast sInstance = null;

    /**
     * Double-checked locking: the synchronized block runs only while the instance is still null.
     */
    public static DrToast getInstance() {
        if (sInstance == null) {
            synchronized (DrToast.class) {
                if (sInstance == null) {
                    sInstance = new DrToast();
                }
            }
        }
        return sInstance;
    }

    /**
     * txt is a string resource id. The first call builds the Toast, and later calls only change
     * its text and show it again with long duration.
     */
    public static void showToast(int txt) {
        DrToast drToast = getInstance();
        if (drToast.mToast == null) {
            drToast.initToast();
        }

        drToast.mToast.setText(txt);
        drToast.mToast.setDuration(Toast.LENGTH_LONG);
        drToast.mToast.show();

    }

    public static void showToast(String txt) {
        DrToast drToast = getInstance();
        if (drToast.mToast == null) {
            drToast.initToast();
        }

        drToast.mToast.setText(txt);
        drToast.mToast.setDuration(Toast.LENGTH_LONG);
        drToast.mToast.show();

    }

    /**
     * Has to come before the first showToast; once mToast exists, the new context is stored but
     * not used.
     */
    public static void setContext(Context context) {
        DrToast instance = getInstance();
        instance.mContext = context;

    }

    public final void initToast() {
        // A positive layout id inflates that view and shows it bottom-centred, raised by mYOffset;
        // otherwise a plain Toast with empty text is made.
        if (mLayoutId > 0) {
            mToast = new Toast(mContext);
            View item = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            mToast.setView(item);
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0,
                    mYOffset);
        } else {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
        }
    }

}
