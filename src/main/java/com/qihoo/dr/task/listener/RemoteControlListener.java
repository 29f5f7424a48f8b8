/*
 * Callback for a command outcome: success with no data, or error with a message.
 */
package com.qihoo.dr.task.listener;

public interface RemoteControlListener {
    //返回结果
    public void onSuccess();
    public void onError(String msg);
}
