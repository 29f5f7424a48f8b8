/*
 * Callback for a result that has no data: onSuccess() on success, onError(msg) with a message on
 * failure.
 */
package com.qihoo.dr.task.listener;

public interface DeleteListener {
    //返回结果
     public void onSuccess();
     public void onError(String msg);
}
