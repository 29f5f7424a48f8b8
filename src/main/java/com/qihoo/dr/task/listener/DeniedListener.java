/*
 * Callback pair: onSuccess() signals success with no data, and onError(msg) passes a failure
 * message.
 */
package com.qihoo.dr.task.listener;

public interface DeniedListener {
    //返回结果
     public void onSuccess();
     public void onError(String msg);
}
