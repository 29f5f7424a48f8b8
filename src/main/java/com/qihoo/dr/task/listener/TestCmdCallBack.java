/*
 * Callback that receives a message string together with an int type code.
 */
package com.qihoo.dr.task.listener;

public interface TestCmdCallBack {

    //返回结果
    public void onMessage(String msg, int type);
}
