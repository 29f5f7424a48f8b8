/*
 * Callback with a single success method that takes a CameraFileInfo; it declares no error method.
 */
package com.qihoo.dr.task.listener;

import com.qihoo.dr.pojo.CameraFileInfo;

public interface GetFileNumberTaskListener {
    //返回结果
     public void onSuccess(CameraFileInfo fileInfo);
}
