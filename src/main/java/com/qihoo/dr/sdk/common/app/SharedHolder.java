package com.qihoo.dr.sdk.common.app;

import com.qihoo.dr.sdk.common.ApplicationProvider;

/**
 * Process-wide holder. sharedInstance stays null until some caller assigns it.
 */
public final class SharedHolder {
   public static ApplicationProvider sharedInstance;
}
