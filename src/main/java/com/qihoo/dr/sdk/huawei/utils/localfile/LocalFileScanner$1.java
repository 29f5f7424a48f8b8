package com.qihoo.dr.sdk.huawei.utils.localfile;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.utils.DirectoryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Scans the local media directory for .mp4 files and hands the filtered, sorted, grouped list to
 * the callback.
 */
public final class LocalFileScanner$1 implements Runnable {
    final LocalFileScanner scanner;
    final LocalFileScanner.ScanCallback callback;

    public LocalFileScanner$1(LocalFileScanner localFileScanner, LocalFileScanner.ScanCallback scanCallback) {
        scanner = localFileScanner;
        callback = scanCallback;
    }

    @Override
    public final void run() {
        final List<LocalVideo> videos = new ArrayList<>();
        // A missing or unlistable directory gives null here. The callback then still receives an
        // empty list.
        List<File> items = LocalFileScanner.scanFilesBySuffix(
                DirectoryConfig.getInstance().getLocalMediaDir(),
                ".mp4");
        if (items != null) {
            Map<String,Integer> m = new HashMap<>();
            int i = 0;
            LocalVideo item;
            int type = 1;
            for(i=0;i<items.size();i++){
                item = new LocalVideo(items.get(i));
                // A file is kept only if fileSize is at least 102400 and duration is at least
                // 5000.
                if(item.fileSize>=102400L){
                    if(item.duration>=5000L){//视频时长过滤 5秒以下不展示
                        videos.add(item);
                    }
                }
            }
            // Sorting first makes type numbers follow time order: labels A, A, B from newest to
            // oldest become types 1, 1, 2.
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
        // The callback runs on the main thread, whatever thread runs this scan.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScanned(videos);
            }
        });
    }
}
