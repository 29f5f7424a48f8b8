/*
 * Sends one remote-control action to the camera in the background and reports the outcome to the
 * public RemoteControlListener. The varargs given to execute are copied into a RemoteControlAction
 * array, so every element must be a RemoteControlAction or the copy throws ArrayStoreException.
 * Only the first element is sent.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.RemoteControlListener;

import java.util.Arrays;

/**
 * <li>Description:远程控制</li>
 */
public final class RemoteControlTask extends AsyncTask {

	public RemoteControlListener listener;

	@Override
	protected Object doInBackground(Object[] params) {
		return sendAction(Arrays.copyOf(params, params.length, RemoteControlAction[].class));
	}

	private static RemoteControlResponse sendAction(RemoteControlAction... params) {
		// LOGOUT is sent without checking the connection. Every other action first needs a
		// connected SDK and a non-null camera service; otherwise null is returned and reported as
		// ERROR_CODE_UNCONNECT.
		if (params[0] == RemoteControlAction.LOGOUT) {
			return DrSdk.getCameraService().sendRemoteControl(params[0]);
		} else {
			if (!DrSdk.isConnect()) {
				return null;
			}
			if (DrSdk.getCameraService()!=null) {

				// SD_UNLOAD is refused on every model except "CHJD1", with a 500 ms delay and
				// ERROR_CODE_NOT_SUPPORT_FEATURE.
				if (params[0] == RemoteControlAction.SD_UNLOAD
						&& (!"CHJD1".equals(DrSdk.getCameraService().camera.getModel()))) {
				    try {
	                        Thread.sleep(500L);
	                    } catch (InterruptedException e) {
	                     
	                        e.printStackTrace();
	                    }
				    RemoteControlResponse resp = new RemoteControlResponse();
		                resp.setResultStatus(Result.Result_Fail);
		                resp.errorCode = Constants.ERROR_CODE_NOT_SUPPORT_FEATURE;
		                return resp;
				} else {
					return DrSdk.getCameraService().sendRemoteControl(params[0]);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {

		RemoteControlResponse le = (RemoteControlResponse) result;
		super.onPostExecute(le);
		if (listener != null) {
			if(le == null){
				listener.onError(Constants.ERROR_CODE_UNCONNECT);
				return;
			}
			if (Result.Result_OK.equals(le.getResultStatus())) {
				listener.onSuccess();
			} else {
				listener.onError(le.errorCode);
			}

		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
