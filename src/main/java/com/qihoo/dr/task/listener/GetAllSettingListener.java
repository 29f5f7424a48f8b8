/*
 * Callback that hands a CameraSettingSupport object to onSuccess, or an error message to onError.
 */
package com.qihoo.dr.task.listener;

import com.qihoo.dr.pojo.CameraSettingSupport;

public interface GetAllSettingListener {
    //返回结果
    public void onSuccess(CameraSettingSupport settingSupport);
    public void onError(String msg);
}
