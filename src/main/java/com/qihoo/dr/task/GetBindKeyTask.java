/*
 * Fetches a SignInfo from the camera in the background and passes its sign, imei and timestamp to
 * the public listener field, which must be set before the task runs to receive anything. Only
 * models "Y190" and "XC3" are asked through getAuthSign; every other model gets a locally built
 * failure.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.pojo.SignInfo;
import com.qihoo.dr.task.listener.GetBindKeyListener;

/**
 * <li>Description:获取设备配对串</li>
 */
public final class GetBindKeyTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchBindKey();
    }

    @Override
    protected void onPostExecute(Object result) {
        SignInfo resp = (SignInfo) result;
        if (listener != null) {
            if (resp != null && Result.Result_OK == resp.getResultStatus()) {
                listener.onSuccess(resp.sign, resp.imei, resp.timestamp);

            } else {
                listener.onError(resp == null ? Constants.ERROR_CODE_UNCONNECT
                        : resp.errorCode);

            }
        }
    }

    private static SignInfo fetchBindKey() {
        // If any of the three checks fails, the method returns null, which is reported as
        // ERROR_CODE_UNCONNECT.
        if (!DrSdk.isConnect() || DrSdk.getCameraService() == null || DrSdk.getCameraService().connector == null) {
            return null;
        }
        String model = DrSdk.getCameraService().camera.getModel();
        if ("Y190".equals(model) || "XC3".equals(model)) {
            CameraServiceMgr csm = DrSdk.getCameraService();
            if (csm.connector == null) {
                return null;
            }
            return csm.connector.getAuthSign();
        } else {
            // Unsupported models wait 500 ms and then get Result_Fail with
            // ERROR_CODE_NOT_SUPPORT_FEATURE. An interrupt only prints the stack trace, and the
            // failure is still returned.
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

    public GetBindKeyListener listener;

}
