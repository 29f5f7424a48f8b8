/*
 * Callback that returns a key, a MAC string and a long device code on success, or an error
 * message.
 */
package com.qihoo.dr.task.listener;

public interface GetBindKeyListener {
    //返回结果
    public void onSuccess(String key, String mac,long dev_code);
    public void onError(String msg);
}
