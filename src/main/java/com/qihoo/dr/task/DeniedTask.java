/*
 * Queries the camera status through the connector on a background thread and turns the answer into
 * a DeniedListener callback. A lost connection and a missing connector both produce null, which
 * onPostExecute reports as ERROR_CODE_UNCONNECT.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.DeniedListener;

public final class DeniedTask extends AsyncTask {

    private DeniedListener listener;

    public DeniedTask(DeniedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (!DrSdk.isConnect()) {
            return null;
        }else{
            CameraServiceMgr cameraService = DrSdk.getCameraService();
            if (cameraService.connector == null) {
                return null;
            }
   	 return cameraService.connector.getCameraStatus();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        ErrorResponse resp = (ErrorResponse)result;
        super.onPostExecute(resp);
        if (listener != null) {
            // Only an OK status counts as success. Any other status forwards the response's
            // errorCode, so the listener sees the camera's code rather than a local one.
            if (resp != null && resp.getResultStatus().equals(Result.Result_OK)) {
                listener.onSuccess();
            } else if(resp==null){
        	listener.onError(Constants.ERROR_CODE_UNCONNECT);
            }
            else {
                listener.onError(resp.errorCode);
            }
        }
    }
 

}
