package com.qihoo.livecloud.tools;

import android.content.Context;

import java.io.File;

/**
 * Default directories of the SDK.
 */
public class DirUtil {

    /**
     * The app's files directory, then livecloud/log/key, ending with a separator.
     */
    public static String getLogDir(Context context, String key) {
        File dir = new File(context.getFilesDir(), "livecloud" + File.separator + "log" + File.separator + key);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
