/*
 * Declares one method that supplies an Application instance to callers.
 */
package com.qihoo.dr.sdk.common;

import android.app.Application;

public interface ApplicationProvider {
    Application getApplication();
}
