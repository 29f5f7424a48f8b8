/*
 * Sends a new password to the camera through setApPassword in the background and, on success,
 * records it locally before notifying the SetPasswordListener. All local updates sit inside the
 * listener null check, so a task built with a null listener changes the camera but not the stored
 * password.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.SetPasswordListener;

/**
 * <li>Description:设置摄像机密码</li>
 */
public final class SetPasswordTask  extends AsyncTask {

    private String password;
    private SetPasswordListener listener;

    public SetPasswordTask(String pwd, SetPasswordListener l) {
        this.password = pwd;
        this.listener = l;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (!DrSdk.isConnect()) {
            return null;
        }else if(DrSdk.getCameraService()==null){
            return null;
        }
        if (DrSdk.getCameraService().connector == null) {
            return null;
        }
        CameraConnector conn = DrSdk.getCameraService().connector;

        DrSdk.getCameraService().camera.getCameraName();
        return conn.setApPassword(password);
    }

    @Override
    protected void onPostExecute(Object result) {
        ErrorResponse resp = (ErrorResponse)result;

        super.onPostExecute(resp);
        if (listener != null) {
            boolean success = (resp != null && resp.getResultStatus() == Result.Result_OK);
            if (success) {
                // The new password is set on the camera object first. It is then saved with the
                // camera's id and name, but only when DrSdk.isSavePwd() is true.
                DrSdk.getCameraService().camera.setCameraPassword(password);
                if (DrSdk.isSavePwd()) {
                    DrSdk.getCameraService().saveCloudCamera(
                    DrSdk.getCameraService().camera.getCameraID(), DrSdk.getCameraService().camera
                           .getCameraName(), password);
                }

                listener.onSuccess();

            } else {
                // A failure that has a response reports its errorMessage, not its errorCode. Only
                // a null result reports ERROR_CODE_UNCONNECT.
                if (resp != null) {
                    listener.onError(resp.errorMessage);
                } else {
                    listener.onError(Constants.ERROR_CODE_UNCONNECT);
                }
            }
        }
    }
}
