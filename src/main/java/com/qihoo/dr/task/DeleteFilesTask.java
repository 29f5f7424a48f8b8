/*
 * Deletes a list of camera file paths on a background thread and reports the outcome to a
 * DeleteListener on the UI thread. doInBackground returns null when the SDK is not connected or
 * the camera service has no connector. Otherwise it returns the connector's deleteFiles result,
 * and onPostExecute maps that value to exactly one listener call.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.DeleteListener;

import java.util.List;

public final class DeleteFilesTask  extends AsyncTask  {

    private List<String> paths;
    private DeleteListener listener;

    public DeleteFilesTask(List<String> files, DeleteListener l) {
        paths = files;
        listener = l;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (!DrSdk.isConnect()) {
            return null;
        }
        CameraServiceMgr cameraService = DrSdk.getCameraService();
        if (cameraService.connector == null) {
            return null;
        }
        return cameraService.connector.deleteFiles(paths);
    }

    @Override
    protected void onPostExecute(Object result) {
        ErrorResponse resp = (ErrorResponse)result;
        super.onPostExecute(resp);
        if (listener != null) {
            // An OK status calls onSuccess. A null result, from either guard in doInBackground,
            // reports ERROR_CODE_UNCONNECT, and any other response passes on its own errorCode.
            if (resp != null && resp.getResultStatus().equals(Result.Result_OK)) {
                listener.onSuccess();
                
            } else if(resp==null){
        	listener.onError(Constants.ERROR_CODE_UNCONNECT);
            } else {
                listener.onError(resp.errorCode);
               
            }
        }
       
    }

}
