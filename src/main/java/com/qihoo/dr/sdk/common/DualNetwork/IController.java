/*
 * Control contract that sendControl reaches by reflection for cancel.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import com.qihoo.dr.pojo.INoProguard;

public interface IController extends INoProguard {
    void cancel(IControlCallback iControlCallback);
}
