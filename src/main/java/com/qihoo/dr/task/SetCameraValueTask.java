/*
 * Sends one setting change, named by the key given to the constructor, to the camera and reports
 * the outcome to the public SetCameraValueListener. The first execute argument picks the command:
 * a String goes through sendCommandWithParam and a Boolean through sendCommandWithFlag.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.SetCameraValueListener;

/**
 * <li>Description:设置摄像机属性值</li>
 */
public final class SetCameraValueTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
	if (!DrSdk.isConnect() || DrSdk.getCameraService() == null || DrSdk.getCameraService().connector == null) {
            return null;
        }

        if (params[0] instanceof String) {
            return DrSdk.getCameraService().connector.sendCommandWithParam(key,
        	    (String) params[0]);
        }

        if (params[0] instanceof Boolean) {
            return DrSdk.getCameraService().connector.sendCommandWithFlag(key,
        	    ((Boolean) params[0]).booleanValue());
        }
	// Any other argument type returns null, which onPostExecute reports as ERROR_CODE_UNCONNECT,
	// the same as a lost connection.
	return null;
    }

    public SetCameraValueTask(String k) {
	key = k;
    }

    @Override
    protected void onPostExecute(Object result) {
	ErrorResponse resp = (ErrorResponse) result;

	super.onPostExecute(resp);
	if (listener != null) {
	    if (resp == null) {
		listener.onError(Constants.ERROR_CODE_UNCONNECT);
		return;
	    }

	    // A null status is treated as failure, and any status other than Result_Fail is success.
	    if (resp.getResultStatus()==null || resp.getResultStatus().equals(Result.Result_Fail)) {
		listener.onError(resp.errorCode);
	    } else {

		listener.onSuccess();

	    }
	}
    }

    public SetCameraValueListener listener;
    private String key;
}
