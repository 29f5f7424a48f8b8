package com.qihoo.dr.sdk.huawei.utils.localfile;

import android.content.Context;

import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.utils.DRLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Lists local media files by suffix. The runnables in this package use it to build sorted, grouped
 * video and photo lists.
 */
public final class LocalFileScanner {
    private final String TAG = "LocalFileScanner";
    Context context;
    private static LocalFileScanner instance;

    private LocalFileScanner(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept, and contexts passed on later calls are ignored.
     */
    public static LocalFileScanner getInstance(Context context) {
        if (instance == null) {
            instance = new LocalFileScanner(context);
        }
        return instance;
    }

    /**
     * 扫描磁盘文件
     * Returns null if the directory does not exist or cannot be listed.
     */
    static List<File> scanFilesBySuffix(String dirName, String suffix) {
        // Only direct children are listed, without recursion. The suffix match is case-sensitive,
        // so ".MP4" does not match ".mp4". An exception while listing returns the files collected
        // so far rather than null.
        List<File> dataList = new ArrayList<File>();
        try {
            new HashMap<Long, File>();
            File dir = new File(dirName);
            if (dir.exists() == false) {
                return null;
            }
            File[] files = dir.listFiles();
            if (files == null) {
                return null;
            }
            for (File f : files) {
                DRLog.e("LocalFileScanner", "---f1=" + DRLog.convertSecretLog(f.getName()));
                if (f.isDirectory()) continue;
                DRLog.e("LocalFileScanner", "---f2=" + DRLog.convertSecretLog(f.getName()));
                if (f.getName().endsWith(suffix)) {
                    dataList.add(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DRLog.e("LocalFileScanner", "parseDir", e);
        }
        return dataList;
    }

    /**
     * The runnables here post onScanned to the main looper, so implementations run on the main
     * thread.
     */
    public interface ScanCallback<T> {
        void onScanned(List<T> data);
    }

    /**
     * Orders videos newest startTime first. It returns the sign of the difference because casting
     * the long difference to int could overflow and flip the order.
     */
    class YMVideoComparator implements Serializable, Comparator<LocalVideo> {
        @Override
        public int compare(LocalVideo o1, LocalVideo o2) {
            long i = 0;
            new StringBuilder("---o1=").append(o1).append("---o2=").append(o2);
            i = o2.startTime - o1.startTime;
            if (i > 0)
                return 1;
            if (i < 0)
                return -1;

            return 0;
        }
    }


    /**
     * Same ordering as the video comparator, newest lastModified first.
     */
    class YMPhotoComparator implements Serializable, Comparator<LocalFileItem> {
        @Override
        public int compare(LocalFileItem o1, LocalFileItem o2) {
            long i = 0;
            i = o2.lastModified - o1.lastModified;
            if (i > 0)
                return 1;
            if (i < 0)
                return -1;

            return 0;
        }
    }
}
