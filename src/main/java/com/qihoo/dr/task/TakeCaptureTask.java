/*
 * Triggers a capture on the camera, downloads it in the background, and reports the result to the
 * public TakeCaptureListener. execute needs at least two String arguments. Both go to
 * captureAndDownload, and the second also restricts which models may run when it equals "video".
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.connector.ProgressCallback;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.TakeCaptureListener;
import com.qihoo.dr.utils.DRLog;

import java.util.Arrays;

public final class TakeCaptureTask  extends AsyncTask {

    public TakeCaptureListener listener;

    @Override
    protected Object doInBackground(Object[] params) {         
        return takePicture(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        ErrorResponse resp = (ErrorResponse)result;
        if (listener != null) {
            // Only an OK status is success; any other response passes on its errorCode.
            if (resp != null && Result.Result_OK == resp.getResultStatus()) {                
                listener.onSuccess();
               
            } else {
                listener.onError(resp == null ? Constants.ERROR_CODE_UNCONNECT : resp.errorCode);
               
            }
        }
    }

    private ErrorResponse takePicture(String ...params) {
        if (!DrSdk.isConnect()) {
            return null;
        }
        // A "video" request runs only on models "CHJD1" and "XC3". Other models wait 500 ms and
        // get ERROR_CODE_NOT_SUPPORT_FEATURE without touching the connector.
        if(params[1].equals("video")){
            String model = DrSdk.getCameraService().camera.getModel();        
            if(!("CHJD1".equals(model))&&!("XC3".equals(model))){
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                 
                    e.printStackTrace();
                }
                ErrorResponse resp = new ErrorResponse();
                resp.setResultStatus(Result.Result_Fail);
                resp.errorCode = Constants.ERROR_CODE_NOT_SUPPORT_FEATURE;               
                return resp;
            }
        }       
       
        try {
            DrSdk.getCameraService();
	    // The callback lets the connector poll this task's cancellation state, and progress
	    // reports are ignored. Any Throwable, including a null connector's NullPointerException,
	    // is logged and becomes null, which is reported as ERROR_CODE_UNCONNECT.
	    return DrSdk.getCameraService().connector.captureAndDownload(params[0], params[1], new ProgressCallback() {

		@Override
		public boolean isCancelled() {
		    return TakeCaptureTask.this.isCancelled();
		}

		@Override
		public void onProgress(long progress, long size) {
		}

	    });
        } catch (Throwable t) {
            DRLog.e("TaskPhotoTask", "TaskPhotoTask", t);
            return null;
        }
    }
}
