/*
 * Entry point the service calls with parameter JSON and a callback.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import com.qihoo.dr.pojo.INoProguard;

public interface IAction extends INoProguard {
    void doAction(String paramsJson, IActionCallback iActionCallback);
}
