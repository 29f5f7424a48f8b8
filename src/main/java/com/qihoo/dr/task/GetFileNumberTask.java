/*
 * Reads the camera's media counts in the background and passes them to the public listener's
 * onSuccess. onSuccess also receives null when the counts could not be read, because there is no
 * error callback.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.task.listener.GetFileNumberTaskListener;

/**
 * <li>Description:获取文件信息</li>
 */
public final class GetFileNumberTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchFileNumber();
    }

    @Override
    protected void onPostExecute(Object param) {
        CameraFileInfo mCameraFileInfo = (CameraFileInfo)param;
        super.onPostExecute(mCameraFileInfo);
        if(listener != null){
            listener.onSuccess(mCameraFileInfo);
        }
       
    }

    /**
     * Returns null when the service is not logged in, or when getMediaCounts throws, since any
     * exception is swallowed.
     */
    private static CameraFileInfo fetchFileNumber() {
       if(!DrSdk.getCameraService().isLoggedIn()){
           return null;
       }       
        CameraFileInfo mCameraFileInfo = null;
        
        try{
            mCameraFileInfo = DrSdk.getCameraService().connector.getMediaCounts();
        }catch(Exception e){
        }                
        return mCameraFileInfo;
    }
    
    public GetFileNumberTaskListener listener;

}
