// Stand-in for the client library of the plug-in framework that loads a plug-in (not served by any
// registry). Here the plug-in runs as an app of its own, so its context is the application's.
package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;

public class RePlugin {

    public static Context getPluginContext() {
        return ActivityThread.currentApplication();
    }
}
