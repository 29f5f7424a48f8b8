/*
 * Asks the camera to move a list of file paths in the background and reports the outcome to the
 * MoveListener given at construction. moveFiles decides what to do by model, and onPostExecute
 * maps its ErrorResponse to one listener call.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.pojo.SignInfo;
import com.qihoo.dr.task.listener.MoveListener;

import java.util.List;

@SuppressWarnings("rawtypes")
public final class MoveFilesTask  extends AsyncTask{

    private List<String> paths;
    private MoveListener listener;

    public MoveFilesTask(List<String> files,MoveListener l) {
        this.paths = files;
        this.listener = l;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return moveFiles();        
    }
    
    @Override
    protected void onPostExecute(Object result) {
        
        // moveFiles builds its local failure as a SignInfo and declares an ErrorResponse return,
        // so SignInfo must extend ErrorResponse and this cast accepts it.
        ErrorResponse resp = (ErrorResponse)result;
        super.onPostExecute(resp);
        if (listener != null) {
            // An OK status calls onSuccess. Null, from a disconnected SDK or a missing connector,
            // reports ERROR_CODE_UNCONNECT. Every other response forwards its errorCode, including
            // the unsupported-model result that carries ERROR_CODE_NOT_SUPPORT_FEATURE.
            if (resp != null && resp.getResultStatus().equals(Result.Result_OK)) {
                listener.onSuccess();
                
            } else if(resp==null){
        	listener.onError(Constants.ERROR_CODE_UNCONNECT);
            } else {
                listener.onError(resp.errorCode);

            }
        }
    }
    
    
    /**
     * Only the "CHJD1" model receives the request, through moveFiles. Other models get
     * Result_Fail with "-10000" after a 500 ms pause.
     */
    private ErrorResponse moveFiles() {
        if (!DrSdk.isConnect()) {
            return null;
        }
        String model = DrSdk.getCameraService().camera.getModel();
        if ("CHJD1".equals(model)) {
            CameraServiceMgr csm = DrSdk.getCameraService();
            if (csm.connector == null) {
                return null;
            }
            return csm.connector.moveFiles(paths);
        } else {

            // An interrupted sleep only prints the stack trace; the failure response is returned
            // either way.
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

            SignInfo resp = new SignInfo();
            resp.setResultStatus(Result.Result_Fail);
            resp.errorCode = Constants.ERROR_CODE_NOT_SUPPORT_FEATURE;
            return resp;

        }
       
    }

}
