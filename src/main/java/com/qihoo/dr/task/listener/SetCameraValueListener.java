/*
 * Callback for a value write: onSuccess() takes no arguments, and onError(msg) reports why it
 * failed.
 */
package com.qihoo.dr.task.listener;

public interface SetCameraValueListener {
    //返回结果
     public void onSuccess();
     public void onError(String msg);
}
