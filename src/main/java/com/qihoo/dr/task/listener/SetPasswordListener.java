/*
 * Callback pair: a success signal with no arguments and an error signal with a message string.
 */
package com.qihoo.dr.task.listener;

public interface SetPasswordListener {

    //返回结果
     public void onSuccess();
     public void onError(String msg);

}
