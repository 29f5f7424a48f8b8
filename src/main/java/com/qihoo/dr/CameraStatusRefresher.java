/*
 * Runs a background looper thread that polls camera status through the manager's connector for the
 * current target screen. An immediate request polls at once, and each poll after that is scheduled
 * 10 seconds after the previous one finishes. The target type and its Handler live in one shared
 * RefreshState under `lock`, and each task copies them before using them. Connection-level
 * failures log the manager out. Other error codes go to the target Handler as message 0x1004.
 * Posting only works after start() has run and created the looper's handler. Sending message 100
 * to that handler quits the looper and ends the thread.
 */
package com.qihoo.dr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.utils.DRLog;

public final class CameraStatusRefresher extends Thread {

	public enum CAMERA_STATUS_TYPE {
		/**
		 * Each constant carries an int code, and valueOf(int) maps a code back to its constant.
		 */
		NONE(0), CAMERA(1), VIDEO_PLAYBACK(2), SETTING(3);

		private int value;

		private CAMERA_STATUS_TYPE(int value) {
			this.value = 0;
			this.value = value;
		}

		/**
		 * Overloads the enum's built-in valueOf(String). Codes outside 0–3, such as valueOf(4),
		 * return null.
		 */
		public static CAMERA_STATUS_TYPE valueOf(int value) {
			switch (value) {
			case 0:
				return NONE;
			case 1:
				return CAMERA;
			case 2:
				return VIDEO_PLAYBACK;
			case 3:
				return SETTING;
			}
			return null;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * The refresher's `state` instance is written by setRefreshTarget. Each task takes a private
	 * copy of it through copyState.
	 */
	class RefreshState {
		public CAMERA_STATUS_TYPE type;
		public Handler handler;

		public RefreshState(CAMERA_STATUS_TYPE type) {
			this.type = type;
			this.handler = null;
		}
	}

	/**
	 * Created inside run(), so it is bound to the refresher thread's looper, and posted tasks run
	 * on that thread.
	 */
	static final class RefreshHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			// message 100 stops this thread's looper
			if (msg.what == 100) {
				try {
					// Quitting the looper makes Looper.loop() in run() return, which ends the
					// thread. Any pending refresh tasks are dropped.
					getLooper().quit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.handleMessage(msg);
			}
		}
	}

	final class RefreshTask implements Runnable {
		@Override
		public final void run() {
			// A local snapshot keeps the type and handler consistent for this pass, even if
			// setRefreshTarget changes the shared state meanwhile.
			final RefreshState state = new RefreshState(
					CAMERA_STATUS_TYPE.NONE);
			if (copyState(state) == false) {
				return;
			}

			// A NONE or null target ends the polling chain until the next requestRefresh.
			if (CAMERA_STATUS_TYPE.CAMERA != state.type
					&& CAMERA_STATUS_TYPE.VIDEO_PLAYBACK != state.type
					&& CAMERA_STATUS_TYPE.SETTING != state.type) {
				return;
			}
			// A false result means the refresh was cancelled or had no page, and the chain stops
			// without rescheduling.
			if (doRefresh(state.type, state.handler) == false) {
				return;
			}

			// Only the task still held in refreshTask reschedules itself. A task replaced by an
			// immediate post therefore does not start a second polling chain.
			if (this == refreshTask) {
				postRefresh(false);
			}
		}
	}

	/**
	 * Guards the shared `state` between the caller threads and the refresher thread.
	 */
	private final Object lock;
	private CameraServiceMgr callback;
	/**
	 * Stays null until run() executes on the started thread. Until then postRefresh returns false.
	 */
	public Handler handler;
	private RefreshState state;
	private RefreshTask refreshTask;
	/**
	 * Volatile because it is set by callers and read by doRefresh on the refresher thread.
	 */
	public volatile boolean cancelled;

	/**
	 * Does not start the thread, so the caller must call start() for any polling to happen.
	 */
	public CameraStatusRefresher(CameraServiceMgr callback) {
		this.lock = new Object();
		this.callback = null;
		this.handler = null;
		this.state = new RefreshState(CAMERA_STATUS_TYPE.NONE);
		this.refreshTask = null;
		this.callback = callback;
	}

	/**
	 * Clears cancellation, records the target and posts an immediate poll. It returns false if the
	 * thread has not started yet, but the target stays recorded and run() polls it once started.
	 */
	public final boolean requestRefresh(CAMERA_STATUS_TYPE type,
			Handler handler) {
		cancelled = false;
		setRefreshTarget(type, handler);
		return postRefresh(true);
	}

	public final void run() {
		// The looper must be prepared before RefreshHandler is constructed so the handler binds to
		// this thread.
		Looper.prepare();

		handler = new RefreshHandler();

		// Polls any target that was set before the thread started.
		postRefresh(true);

		Looper.loop();
	}

	/**
	 * With immediately true, it removes the pending task, creates a new one and posts it with no
	 * delay. With false, it reposts the current task 10000 ms later.
	 */
	private boolean postRefresh(boolean immediately) {
		if (handler == null) {
			return false;
		}

		if (immediately && refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		if (refreshTask == null) {
			refreshTask = new RefreshTask();
		}
		// Returns Handler.postDelayed's result, which is false once the looper has quit.
		return immediately ? handler.postDelayed(refreshTask, 0L) : handler
				.postDelayed(refreshTask, 10000L);
	}

	public final boolean setRefreshTarget(CAMERA_STATUS_TYPE type,
			Handler handler) {
		synchronized (lock) {
			state.type = type;
			state.handler = handler;
		}
		return true;
	}

	/**
	 * Fails only for a null destination, and otherwise copies both fields under the lock.
	 */
	private boolean copyState(RefreshState statePointer) {
		if (statePointer == null) {
			return false;
		}

		synchronized (lock) {
			statePointer.type = state.type;
			statePointer.handler = state.handler;
		}

		return true;
	}

	/**
	 * Fetches the camera status once and reports a failed status either to the
	 * callback or to the given handler.
	 * 
	 * @return false if cancelled or the type has no matching page
	 */
	private boolean doRefresh(CAMERA_STATUS_TYPE type, Handler handler) {
		DRLog.d("CameraStatusRefresher", "doRefresh isCancel = " + cancelled);
		// Checked first so a cancelled refresher makes no network request.
		if (cancelled) {
			return false;
		}

		com.qihoo.dr.pojo.CameraStatus status = null;

		Constants.PAGE page = null;
		// Maps the target type to a page that is only logged, because getCameraStatus takes no
		// argument.
		if (CAMERA_STATUS_TYPE.CAMERA == type) {
			page = Constants.PAGE.VIEW;
		} else if (CAMERA_STATUS_TYPE.VIDEO_PLAYBACK == type) {
			page = Constants.PAGE.ALBUM;
		} else if (CAMERA_STATUS_TYPE.SETTING == type) {
			page = Constants.PAGE.SETUP;
		} else {
			return false;
		}
		
		DRLog.d("CameraStatusRefresher", "StatusRefresher: getCameraStatus(" + page + ")");
		try {
			status = callback.connector.getCameraStatus();
			// Checked again after the blocking request, so a cancel that arrives during the
			// request discards its result.
			if (cancelled) {
				return false;
			}
			DRLog.d("CameraStatusRefresher", "refresh camera r_status " + status);
			// Only a failed result is acted on. A successful status is just logged.
			if (status.getResultStatus().equals(Result.Result_Fail)) {
				String errorCode = status.errorCode;
				switch (errorCode) {
				// These connection-level codes end the session through the manager's logout.
				case Constants.ERROR_CODE_UNKNOWN:
				case Constants.ERROR_CODE_TIMEOUT:
				case Constants.ERROR_CODE_SOCKET_ERROR:
				case Constants.ERROR_CODE_LOST_WIFI_CONNECT:
					notifyFailure();
					break;
				// Other codes are forwarded to the target Handler with what 0x1004 and the code
				// string in obj. They are dropped if no handler is set.
				default:
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = 0x1004;
						msg.obj = errorCode;
						handler.sendMessage(msg);
					}
					break;
				}
			}
		} catch (Exception e) {
			DRLog.e("CameraStatusRefresher", "refresh camera r_status error: ", e);
			notifyFailure();
		}

		return true;
	}

	/**
	 * Does nothing when the refresher was built with a null manager.
	 */
	private void notifyFailure() {
		if (callback == null) {
			return;
		}

		callback.logout();
	}

}
