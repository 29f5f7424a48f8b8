/*
 * Loads the list of settings the camera supports, fills in each one's current value from the
 * camera's settings, and hands the result to a GetAllSettingListener. Two connector calls run in
 * order: getCameraSettingSupport first, then getCameraSetting only if the first one succeeded. If
 * the second call fails, the result is replaced by a fresh object that carries its status and
 * errorCode.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.GetAllSettingListener;

/**
 * <li>Description:获取所有配置</li>
 */
public final class GetAllSettingTask extends AsyncTask {
    GetAllSettingListener listener;

    public GetAllSettingTask(GetAllSettingListener listener) {
	this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
	return getAllSetting();
    }

    private CameraSettingSupport getAllSetting() {

	CameraConnector connector = null;
	// A missing connector yields null, which onPostExecute reports as ERROR_CODE_UNKNOWN rather
	// than the unconnected code.
	if (null == (connector = DrSdk.getCameraService().connector)) {
	    return null;
	}
	CameraSettingSupport mCameraSettingSupport = connector
		.getCameraSettingSupport();
	if (null == mCameraSettingSupport) {
	    return null;
	}

	if (mCameraSettingSupport.getResultStatus() == Result.Result_OK) {
	    CameraSetting mCameraSetting = connector.getCameraSetting();
	    if (mCameraSetting.getResultStatus() != Result.Result_OK) {
		mCameraSettingSupport = new CameraSettingSupport();
		mCameraSettingSupport.setResultStatus(mCameraSetting
			.getResultStatus());
		mCameraSettingSupport.setErrorCode(mCameraSetting.errorCode);
		return mCameraSettingSupport;
	    }
	    CameraSettingSupport.Item[] items = mCameraSettingSupport
		    .getItems();
	    CameraSettingSupport.Item stationItem = null;
	    // Each supported item takes the first setting with the same name. For example, item "x"
	    // matched with setting "x" copies boolValue, valueCode and valueDisplay into value_b,
	    // value_code and value_display. Items with no match keep their own values.
	    for (CameraSettingSupport.Item object : items) {
		if(object.name.equals("banma_station_option")){
		    stationItem  = object;
		    
		}else{
		    CameraSetting.SettingItem[] setting = new CameraSetting.SettingItem[mCameraSetting.settings.size()];
		    CameraSetting.SettingItem[] settingItems = mCameraSetting.settings.toArray(setting);
			for (CameraSetting.SettingItem settingItem : settingItems) {
				if (object.name.equals(settingItem.name)) {
					object.value_b = settingItem.boolValue;
					object.value_code = settingItem.valueCode;
					object.value_display = settingItem.valueDisplay;
					break;
				}
			}
		}
	    }
	    // The "banma_station_option" item is skipped during matching and then removed through
	    // getmItems() after the loop ends.
	    if(null!=stationItem){
		mCameraSettingSupport.getmItems().remove(stationItem);
	    }
	    
	}
	return mCameraSettingSupport;
    }

    @Override
    protected void onPostExecute(Object result) {
	CameraSettingSupport resp = (CameraSettingSupport) result;
	super.onPostExecute(resp);
	if (listener != null) {
	    if (resp == null) {
		listener.onError(Constants.ERROR_CODE_UNKNOWN);
		return;
	    }
	    // Any status other than Result_OK goes to onError with its errorCode, including a support
	    // list that failed on its own.
	    if (resp.getResultStatus() != Result.Result_OK) {
		listener.onError(resp.getErrorCode());
	    } else {
		listener.onSuccess(resp);
	    }
	}
    }

}
