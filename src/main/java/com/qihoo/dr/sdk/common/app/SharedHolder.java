package com.qihoo.dr.sdk.common.app;

import android.content.Context;

import com.qihoo.dr.sdk.common.ApplicationProvider;

/**
 * Process-wide holder. applicationProvider stays null until some caller assigns it.
 */
public final class SharedHolder {
   public static ApplicationProvider applicationProvider;

   public static Context getContext() {
      return applicationProvider.getApplication();
   }
}
