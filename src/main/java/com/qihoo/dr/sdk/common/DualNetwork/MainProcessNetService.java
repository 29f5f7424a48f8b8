/*
 * Service marked ready at construction, so a registering listener is notified at once.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

public class MainProcessNetService extends BaseNetService {

    public MainProcessNetService() {
        setNetConfigOk(true);
    }
}
