/*
 * Base screen for the SDK's activities. onCreate copies the device id, name, access id and locale
 * extras from the launching intent into static fields of HostCommunicateHelper, then applies that
 * locale and a default font scale to the resources. It also installs a shared title-bar layout,
 * and subclass layouts go into that layout's root view. Every lifecycle step is reported to App.
 * Two local receivers are registered in onCreate and unregistered in onDestroy: one shows a
 * delete-share dialog, and the other finishes the activity on a close-all broadcast. onStop
 * disconnects the camera once no activity of the app is in the foreground.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qihoo.dr.sdk.common.json.FontScaleHelper;
import com.qihoo.dr.sdk.common.json.LocaleHelper;
import com.qihoo.dr.sdk.common.json.ScreenUtils;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.utils.BroadcastUtil;
import com.qihoo.dr.utils.DRLog;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {
	/**
	 * Set to false in onStart before super runs, and to true in onStop after super returns.
	 */
	boolean stopped;
	protected ViewGroup rootView;
	private ImageView backButton;
	public TextView titleView;
	View titleLayout;
	public View backButtonView;
	private ImageView editButton;
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		App.getInstance().onActivityCreated(this);
		Intent dataDealerIntent = getIntent();
		if (dataDealerIntent != null) {
			try {
				String deviceId = dataDealerIntent.getStringExtra("deviceId");
				DRLog.d("HostCommunicateHelper", "parseDeviceInfoFromIntent deviceId = " + DRLog.convertSecretLog(deviceId));
				// Missing or empty extras keep the previous static value, so an activity launched
				// without extras reuses values stored by an earlier launch.
				if (!TextUtils.isEmpty(deviceId)) {
					HostCommunicateHelper.deviceId = deviceId;
				}
				String deviceName = dataDealerIntent.getStringExtra("deviceName");
				DRLog.d("HostCommunicateHelper", "parseDeviceInfoFromIntent deviceName = " + DRLog.convertSecretLog(deviceName));
				if (!TextUtils.isEmpty(deviceName)) {
					HostCommunicateHelper.deviceName = deviceName;
				}
				String accessId = dataDealerIntent.getStringExtra("accessId");
				DRLog.d("HostCommunicateHelper", "parseDeviceInfoFromIntent accessId = " + DRLog.convertSecretLog(accessId));
				if (!TextUtils.isEmpty(accessId)) {
					HostCommunicateHelper.accessId = accessId;
				}
				// The inner try means a locale extra that fails to read or cast is logged without
				// undoing the three string values already stored; the outer catch covers failures
				// reading those strings.
				try {
					Locale locale = (Locale) dataDealerIntent.getSerializableExtra("locale");
					DRLog.d("HostCommunicateHelper", "parseDeviceInfoFromIntent parseLocale locale = " + locale);
					if(locale != null) {
						HostCommunicateHelper.sLocale = locale;
					}
				} catch (Throwable e) {
					DRLog.e("HostCommunicateHelper", "parseLocale", e);
				}
			} catch (Throwable e) {
				DRLog.e("HostCommunicateHelper", "parseDeviceInfoFromIntent", e);
			}
		}
		// A null locale leaves the resources' configuration untouched.
		Locale locale = HostCommunicateHelper.getLocale();
		try {
			DRLog.d("LanguageUtils", "switchLocaleTo defaultLocale = " + Locale.getDefault() + " localeTarget = " + locale);
			if(locale != null) {
				Resources resources = getResources();
				Configuration config = resources.getConfiguration();
				DisplayMetrics dm = resources.getDisplayMetrics();
				// Configuration.setLocale exists from API 17; older versions assign the public
				// locale field instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					config.setLocale(locale);
				} else {
					config.locale = locale;
				}
				// This runs before the base layout is inflated below, so the title bar and later
				// layouts pick up the target language.
				resources.updateConfiguration(config, dm);
			}
		} catch (Throwable e) {
			DRLog.e("LanguageUtils", "switchLocaleTo", e);
		}
		FontScaleHelper.applyDefaultFontScale(getResources());
		// The call goes to super because this class's own setContentView adds into rootView, which
		// is still null at this point.
		super.setContentView(R.layout.dr_activity_base);
		titleLayout = findViewById(R.id.dr_title_layout);
		rootView = findViewById(R.id.dr_activity_base_root_view);
		backButtonView = findViewById(R.id.dr_btnBack);
		backButton = findViewById(R.id.dr_iv_back);
		backButtonView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				onBackPressed();
			}
		});
		titleView = findViewById(R.id.dr_textTitle);
		editButton = findViewById(R.id.dr_title_view_edit);
		View titleLayoutView = titleLayout;
		// The status-bar height becomes the title bar's top padding, so the title sits below the
		// transparent status bar set next; a height of zero or less keeps the layout's own
		// padding.
		int ss = ScreenUtils.getStatusBarHeight(this);
		DRLog.d("BaseActivity", "initTitleLayoutPaddingTop statusBarHeight = " + ss);
		if (ss > 0) {
			titleLayoutView.setPadding(titleLayoutView.getPaddingLeft(), ss, titleLayoutView.getPaddingRight(), titleLayoutView.getPaddingBottom());
		}
		ScreenUtils.setTransparentStatusBar(getWindow(), this, true);
		BroadcastUtil.registerLocalReceiver(this, "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_DELETE_SHARE_DEVICE", deleteShareReceiver);
		BroadcastUtil.registerLocalReceiver(this, "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_CLOSE_ALL_ACTIVITY", closeAllReceiver);
	}
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// Font-scale handling is applied to the incoming configuration before it reaches the
		// framework, matching what getResources applies.
		Configuration configuration_ = FontScaleHelper.applyDefaultFontScaleConfig(configuration);
		super.onConfigurationChanged(configuration_);
	}
	@Override
	public Resources getResources() {
		// The font scale is applied on every call, including the calls onCreate makes.
		return FontScaleHelper.applyDefaultFontScale(super.getResources());
	}
	/**
	 * attachBaseContext runs before onCreate, so the locale used here is the one already held in
	 * HostCommunicateHelper and does not yet reflect this activity's own intent extras.
	 */
	public void attachBaseContext(Context context) {
		Locale locale = HostCommunicateHelper.getLocale();
		// Only API 24 and above wrap the context; older versions rely on the updateConfiguration
		// call in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && locale != null) {
			context = LocaleHelper.updateLocale(context, locale);
		}
		super.attachBaseContext(context);
	}
	public void onResume() {
		super.onResume();
		App.getInstance().onActivityResumed(this);
	}
	public void onPause() {
		super.onPause();
		App.getInstance().onActivityPaused(this);
	}
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		App.getInstance().onActivitySaveInstanceState(this);
	}
	public void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterLocalReceiver(this, deleteShareReceiver);
		BroadcastUtil.unregisterLocalReceiver(this, closeAllReceiver);
		App.getInstance().onActivityDestroyed(this);
	}
	public void onStart() {
		stopped = false;
		super.onStart();
		App.getInstance().onActivityStarted(this);
	}

	// Disconnects the camera once the app is in the background, unless a download must keep running.
	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
		App app = App.getInstance();
		DRLog.d("App_360", "onActivityStopped activity = " + this);
		DRLog.d("App_360", "isDownloadingFromCamera isDownloadingFromCamera = " + app.downloadingFromCamera);
		// During a camera download, the connection is kept while the screen is off or a phone
		// call is active. Call state 0 is TelephonyManager's idle state.
		if (app.downloadingFromCamera) {
			// While a download is running and the screen is off, the method returns and the camera
			// stays connected.
			if (!app.isScreenOn()) {
				return;
			}
			int callState = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
			DRLog.d("App_360", "isTelephoneCall state = " + callState);
			// Any non-idle call state, ringing or in a call, also keeps the connection.
			if (callState != 0) {
				return;
			}
		}
		boolean isAppOnForeground = app.isAppOnForeground();
		DRLog.d("App_360", "diconnectCameraIfRunInBackground isAppOnForeground = " + isAppOnForeground);
		// If another activity of the app is still in the foreground, nothing is changed.
		if (!isAppOnForeground) {
			App.setForeground(false);
			app.disconnectCamera();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// A subclass layout is inflated with attachToRoot false and then added under the title
		// bar. This must happen after BaseActivity.onCreate, because rootView is null until then.
		rootView.addView(LayoutInflater.from(this).inflate(layoutResID, rootView, false));
	}
	public void setTitle(CharSequence charsequence) {
		titleView.setText(charsequence);
	}
	/**
	 * true gives the inverse title colour with a white tint on the back icon; false gives the
	 * primary colour with a transparent filter.
	 */
	public final void updateTitleColors(boolean whiteOrBlack) {
		if (whiteOrBlack) {
			titleView.setTextColor(getResources().getColor(R.color.dr_textColorPrimaryInverse));
			backButton.setColorFilter(getResources().getColor(R.color.dr_color_ffffff));
		} else {
			titleView.setTextColor(getResources().getColor(R.color.dr_textColorPrimary));
			backButton.setColorFilter(getResources().getColor(android.R.color.transparent));
		}
	}
	public final void setRootBackgroundRes(int resId) {
		// resId must name a colour resource, because it is resolved with getColor.
		rootView.setBackgroundColor(getResources().getColor(resId));
	}
	public final void setRootBackgroundColor(int color) {
		rootView.setBackgroundColor(color);
	}
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	public final void setEditVisibility(int visibility) {
		editButton.setVisibility(visibility);
	}
	public final void setEditImageResource(int resId) {
		editButton.setImageResource(resId);
	}
	public final void setEditClickListener(View.OnClickListener onClickListener) {
		editButton.setOnClickListener(onClickListener);
	}
	protected final void setBackClickListener(View.OnClickListener onClickListener) {
		backButtonView.setOnClickListener(onClickListener);
	}
	protected final void setBackImageResource(int resId) {
		backButton.setImageResource(resId);
	}
	public final void setTitleLayoutVisibility(int visibility) {
		titleLayout.setVisibility(visibility);
	}
	private final BroadcastReceiver deleteShareReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			// The dialog cannot be cancelled and shows only OK; OK dismisses it and sends the
			// close-all action through BroadcastUtil.
			final MessageDialog msgDlg = new MessageDialog(BaseActivity.this);
			msgDlg.setTitle(R.string.dr_dlg_delete_share_device_title);
			msgDlg.setMessageText(R.string.dr_dlg_delete_share_device_msg);
			msgDlg.setOkText(R.string.dr_dlg_common_ok_btn);
			msgDlg.setCancelable(false);
			msgDlg.setCancelVisible(false);
			msgDlg.setOkListener(new View.OnClickListener() {
				public final void onClick(View v) {
					msgDlg.dismiss();
					BroadcastUtil.sendLocalBroadcast(BaseActivity.this, "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_CLOSE_ALL_ACTIVITY");
				}
			});
			msgDlg.show();
		}
	};
	/**
	 * The intent names ActivityDvrMain as the one class that ignores the broadcast; a send failure
	 * is only logged.
	 */
	protected final void sendCloseAllActivityBroadcast() {
		String activityName = ActivityDvrMain.class.getName();
		DRLog.d("LocalBroadcastHelper", "sendLocalBroadcast " + "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_CLOSE_ALL_ACTIVITY");
		try {
			Intent intent = new Intent("com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_CLOSE_ALL_ACTIVITY");
			intent.putExtra("CLOSE_ALL_ACTIVITY_EXCEPT", activityName);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} catch (Throwable e) {
			Log.e("LocalBroadcastHelper", "sendLocalBroadcast", e);
		}
	}
	private final BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String except = intent.getStringExtra("CLOSE_ALL_ACTIVITY_EXCEPT");
				DRLog.d("BaseActivity", "mCloseAllActivityReceiver except = " + except);
				// With an empty or missing exception name, every receiving activity finishes. With
				// the ActivityDvrMain name, ActivityWifiList finishes but ActivityDvrMain returns
				// early. The check compares the runtime class name, so a subclass of the named
				// class still finishes.
				if (!TextUtils.isEmpty(except)) {
					String currentClassName = BaseActivity.this.getClass().getName();
					if (currentClassName.equals(except)) {
						return;
					}
				}
				finish();
			}
		}
	};
	public final ViewGroup getRootView() {
		return rootView;
	}
}
