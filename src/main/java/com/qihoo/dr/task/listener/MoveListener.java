/*
 * Callback pair: onSuccess() takes no arguments, and onError(msg) reports a failure message.
 */
package com.qihoo.dr.task.listener;

public interface MoveListener {
    //返回结果
     public void onSuccess();
     public void onError(String msg);
}
