// Stand-in for the plug-in framework's content-provider client (not served by any registry): it
// hands the calls on to the context's own ContentResolver.
package com.qihoo360.replugin.loader.p;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class PluginProviderClient {

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }

    public static int delete(Context context, Uri uri, String where, String[] args) {
        return context.getContentResolver().delete(uri, where, args);
    }
}
