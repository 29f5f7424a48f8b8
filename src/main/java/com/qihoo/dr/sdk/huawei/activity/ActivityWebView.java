/*
 * Hosts a WebViewFragment in a single container and hands it this activity's intent, which carries
 * title, url and KEY_SUPPORT_ALL. Back-key events and activity results are routed to the fragment.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.fragment.WebViewFragment;
import com.qihoo.dr.utils.DRLog;

public class ActivityWebView extends PlainActivity {
    protected WebViewFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_fragment);
        try {
            webFragment = new WebViewFragment();
            // The fragment receives the intent through a field set before the transaction commits,
            // not through fragment arguments.
            webFragment.intent = getIntent();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, webFragment, null);
            ft.commit();
        } catch (Throwable e) {
            DRLog.e("ActivityWebView", "onCreate", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the fragment reports the key as handled, the activity's default key handling is
        // skipped.
        if (webFragment != null) {
            if (webFragment.handleBackKey(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passed on explicitly so that the fragment sees the results of activities started through
        // this activity.
        if (null != webFragment) {
            webFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void start(Context context, String title, String url) {
        try {
            Intent intent = new Intent(context, ActivityWebView.class);
            // title is added only when it is non-null, url is added as given, and KEY_SUPPORT_ALL
            // is always set to true.
            if(title != null){
                intent.putExtra("title", title);
            }
            intent.putExtra("url", url);
            intent.putExtra("KEY_SUPPORT_ALL", true);
            context.startActivity(intent);
        } catch (Throwable e) {
            DRLog.e("ActivityWebView", "openWebViewWithCookieInternalWebView", e);
        }
    }
}
