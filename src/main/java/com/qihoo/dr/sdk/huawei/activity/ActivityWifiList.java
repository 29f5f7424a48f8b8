/*
 * Scans for camera Wi-Fi access points and lists them, and tapping a listed entry closes the
 * screen. The list is filled from two sources: the CameraAPMonitor scan-results callback, which
 * also stops the monitor, and a poll of getAvailableCameraAPList posted on the handler. Both go
 * through showCameraAPList, which sends a message with code 102 to WifiListHandler. The handler
 * then replaces the adapter's list and refreshes it on the handler's thread. startApScan relies on
 * cameraAPMonitor, which onCreate builds before it calls startApScan.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.dr.CameraAPMonitor;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.adapter.CameraApAdapter;
import com.qihoo.dr.utils.DRLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityWifiList extends BaseActivity {
	private final static String TAG = "ActivityWifiList";
	private ListView listView;
	private CameraApAdapter adapter = null;
	public interface WifiListCallback{}
	/**
	 * Holds the activity through a WeakReference, so a message still queued does not keep a
	 * finished activity reachable; if the activity has been collected, the message is dropped.
	 */
	static final class WifiListHandler extends Handler {
		private WeakReference<ActivityWifiList> activityRef;
		public WifiListHandler(ActivityWifiList otherActivityRef) {
			this.activityRef = new WeakReference<ActivityWifiList>(otherActivityRef);
		}
		public final void handleMessage(Message msg) {
			DRLog.d(TAG, "handleMessage");
			if (msg == null) {
				return;
			}
			ActivityWifiList activity = activityRef.get();
			DRLog.d(TAG, "handleMessage WifiActivity = " + activity);
			if (activity == null) {
				return;
			}
			// Code 102 is the only code showCameraAPList sends; any other code falls through to
			// the default Handler behaviour.
			if (msg.what == 102) {
				List<CameraAP> listCameraAP = (List<CameraAP>) msg.obj;
				// The current list is emptied first, so a null payload leaves the adapter's list
				// empty but does not call notifyDataSetChanged.
				if (activity.adapter.apList != null) {
					activity.adapter.apList.clear();
				}
				if (listCameraAP != null) {
					activity.adapter.apList = listCameraAP;
					activity.adapter.notifyDataSetChanged();
				}
			} else {
				super.handleMessage(msg);
			}
		}
	};
	Handler handler = new WifiListHandler(this);
	CameraAPMonitor cameraAPMonitor = null;
	private CameraAP selectedCameraAP;
	private static WifiListCallback callback;
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Scan results arriving here stop the monitor before they are shown, so one callback ends
		// that scan round.
		cameraAPMonitor = new CameraAPMonitor(getApplicationContext()) {
			public final void onAPScanResultsAvailable(List<CameraAP> cameraAPs) {
				stopCameraMonitor();
				showCameraAPList(cameraAPs);
			}
		};
		setContentView(R.layout.dr_activity_wifi);
		listView = findViewById(R.id.dr_lv_list);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A null item returns early and leaves the activity open; any non-null item logs
				// its value and finishes the activity.
				selectedCameraAP = (CameraAP) adapter.getItem(position);
				if (selectedCameraAP == null) {
					return;
				}
				DRLog.i(TAG, selectedCameraAP.toString());
				if (callback != null) {
					selectedCameraAP.getSSID();
				}
				finish();
			}
		});
		final List<CameraAP> list = new ArrayList<CameraAP>();
		adapter = new CameraApAdapter(this, list);
		listView.setAdapter(adapter);
		startApScan();
	}
	private void stopCameraMonitor() {
		if (cameraAPMonitor != null) {
			cameraAPMonitor.stopMonitor();
		}
	}
	public void refreshCameraAPList(View view) {
		startApScan();
	}
	private void startApScan() {
		DRLog.d(TAG, "refreshCameraAPListByThread");
		// Stopping first lets refreshCameraAPList start again from a fresh monitor state when a
		// scan is already running.
		stopCameraMonitor();
		cameraAPMonitor.openWifi();
		cameraAPMonitor.startMonitor(true);
		cameraAPMonitor.startAPScan();
		postScanCheck();
	}
	private void postScanCheck() {
		// The first check is posted rather than run inline, so it runs on a later turn of the
		// handler's loop, after the current callback returns.
		handler.post(new Runnable() {
			public final void run() {
				checkApListFromSysApi();
			}
		});
	}
	// Polls the system AP list once a second until camera APs are found or the activity is gone.
	void checkApListFromSysApi() {
		if (cameraAPMonitor == null || isDestroyed()) {
			return;
		}
		List<CameraAP> postsList = cameraAPMonitor.getAvailableCameraAPList();
		DRLog.d(TAG, "checkAPListFromSysApi listCameraAP = " + postsList);
		if (postsList != null && postsList.size() > 0) {
			showCameraAPList(postsList);
			return;
		}
		handler.postDelayed(new Runnable() {
			public final void run() {
				checkApListFromSysApi();
			}
		}, 1000L);
	}
	private void showCameraAPList(List<CameraAP> list) {
		// Results travel as a message so the adapter is only touched on the handler's thread,
		// whichever thread invoked the monitor callback.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = 102;
			message.obj = list;
			handler.sendMessage(message);
		}
	}
	public void onDestroy() {
		super.onDestroy();
	}
}
