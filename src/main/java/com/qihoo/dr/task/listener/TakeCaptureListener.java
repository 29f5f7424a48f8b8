/*
 * Callback for a capture request: onSuccess() takes no arguments, and onError(msg) carries a
 * failure message.
 */
package com.qihoo.dr.task.listener;

public interface TakeCaptureListener {
    //返回结果
     public void onSuccess();
     public void onError(String msg);
}
