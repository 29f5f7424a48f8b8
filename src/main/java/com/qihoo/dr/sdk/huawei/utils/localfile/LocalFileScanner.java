/*
 * Lists the files directly inside the configured local media directory and turns them into sorted,
 * grouped video or photo items for the UI. VideoScan and PhotoScan are Runnables meant to run off
 * the main thread: each one collects matching files, wraps them in bean objects, sorts them newest
 * first and gives each item a group number taken from its time label. The resulting list always
 * goes back to the callback through a Handler on the main looper, so callers receive it on the UI
 * thread. The shared singleton supplies the context used to build the time labels.
 */
package com.qihoo.dr.sdk.huawei.utils.localfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class LocalFileScanner {
    private final String TAG = "LocalFileScanner";
    /**
     * Read by the scan runnables to format each item's time label.
     */
    Context context;
    private static LocalFileScanner instance;

    private LocalFileScanner(Context context) {
        this.context = context;
    }

    /**
     * Lazily created without synchronization; the first caller's context is kept, and contexts
     * passed on later calls are ignored.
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
        // Only the top level of the directory is listed, and the suffix match is case-sensitive.
        List<File> dataList = new ArrayList<File>();
        try {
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
            // An exception partway through still returns the files collected before it, not null.
            e.printStackTrace();
            DRLog.e("LocalFileScanner", "parseDir", e);
        }
        return dataList;
    }

    public interface ScanCallback<T> {
        void onScanned(List<T> data);
    }

    class YMVideoComparator implements Serializable, Comparator<LocalVideo> {
        @Override
        public int compare(LocalVideo o1, LocalVideo o2) {
            long i = 0;
            // The difference is kept in a long and reduced to its sign, so large timestamp gaps
            // cannot overflow an int; o2 minus o1 orders newest first.
            i = o2.startTime - o1.startTime;
            if (i > 0)
                return 1;
            if (i < 0)
                return -1;

            return 0;
        }
    }


    class YMPhotoComparator implements Serializable, Comparator<LocalFileItem> {
        @Override
        public int compare(LocalFileItem o1, LocalFileItem o2) {
            long i = 0;
            // Same newest-first ordering as the video comparator, here keyed on the file's
            // modification time.
            i = o2.lastModified - o1.lastModified;
            if (i > 0)
                return 1;
            if (i < 0)
                return -1;

            return 0;
        }
    }

    public static final class VideoScan implements Runnable {
        final LocalFileScanner scanner;
        final LocalFileScanner.ScanCallback callback;

        public VideoScan(LocalFileScanner localFileScanner, LocalFileScanner.ScanCallback scanCallback) {
            scanner = localFileScanner;
            callback = scanCallback;
        }

        @Override
        public final void run() {
            final List<LocalVideo> videos = new ArrayList<>();
            List<File> items = LocalFileScanner.scanFilesBySuffix(
                    DirectoryConfig.getInstance().getLocalMediaDir(),
                    ".mp4");
            // A missing or unreadable directory skips all processing, so the callback gets an
            // empty list rather than null.
            if (items != null) {
                Map<String,Integer> m = new HashMap<>();
                int i = 0;
                LocalVideo item;
                int type = 1;
                for(i=0;i<items.size();i++){
                    item = new LocalVideo(items.get(i));
                    // Files under 102400 bytes (100 KiB) are dropped before the duration check.
                    if(item.fileSize>=102400L){
                        if(item.duration>=5000L){//视频时长过滤 5秒以下不展示
                            videos.add(item);
                        }
                    }
                }
                if(videos.size()>1){
                    Collections.sort(videos, scanner.new YMVideoComparator());
                }
                // Videos with the same time label share one type number
                for(ListIterator<LocalVideo> it = videos.listIterator();it.hasNext();){
                    LocalVideo video = it.next();
                    String s = video.getTimeLabel(scanner.context);
                    if (!m.containsKey(s)) {
                        video.type = type;
                        m.put(s, type);
                        type++;
                    } else {
                        video.type = m.get(s);
                    }
                }
            }
            // The callback is raw-typed, so the list reaches it without a compile-time element
            // type check.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanned(videos);
                }
            });
        }
    }

    public static final class PhotoScan implements Runnable {
        final LocalFileScanner scanner;
        final LocalFileScanner.ScanCallback callback;

        public PhotoScan(LocalFileScanner localFileScanner, LocalFileScanner.ScanCallback scanCallback) {
            scanner = localFileScanner;
            callback = scanCallback;
        }

        @Override
        public final void run() {
            List<LocalFileItem> photos = new ArrayList<>();
            List<File> items = LocalFileScanner.scanFilesBySuffix(
                    DirectoryConfig.getInstance().getLocalMediaDir(),
                    ".jpg");
            if (items != null) {
                Map<String,Integer> m = new HashMap<>();
                int i = 0;
                LocalFileItem item;
                int type = 1;
                // Unlike videos, every .jpg file is kept, with no size or duration filter.
                for(i=0;i<items.size();i++){
                    item = new LocalFileItem(items.get(i));
                    photos.add(item);
                }
                if(photos.size()>1){
                    Collections.sort(photos, scanner.new YMPhotoComparator());
                }
                // Photos with the same time label share one type number
                for(ListIterator<LocalFileItem> it = photos.listIterator();it.hasNext();){
                    final LocalFileItem photo = it.next();
                    final String s = photo.getTimeLabel(scanner.context);
                    if (!m.containsKey(s)) {
                        photo.type = type;
                        m.put(s, type);
                        type++;
                    } else {
                        photo.type = m.get(s);
                    }
                }
            }
            // Posted to the main looper just as in VideoScan, even when the list is empty.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanned(photos);
                }
            });
        }
    }
}
