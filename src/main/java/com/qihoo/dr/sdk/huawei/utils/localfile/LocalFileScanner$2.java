package com.qihoo.dr.sdk.huawei.utils.localfile;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.utils.DirectoryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Scans the local media directory for .jpg files. Unlike the video scan, every matching file is
 * kept, with no size or duration filter.
 */
public final class LocalFileScanner$2 implements Runnable {
    final LocalFileScanner scanner;
    final LocalFileScanner.ScanCallback callback;

    public LocalFileScanner$2(LocalFileScanner localFileScanner, LocalFileScanner.ScanCallback scanCallback) {
        scanner = localFileScanner;
        callback = scanCallback;
    }

    @Override
    public final void run() {
        List<LocalFileItem> photos = new ArrayList<>();
        // A null result leaves the list empty, and the callback is still called.
        List<File> items = LocalFileScanner.scanFilesBySuffix(
                DirectoryConfig.getInstance().getLocalMediaDir(),
                ".jpg");
        if (items != null) {
            Map<String,Integer> m = new HashMap<>();
            int i = 0;
            LocalFileItem item;
            int type = 1;
            for(i=0;i<items.size();i++){
                item = new LocalFileItem(items.get(i));
                photos.add(item);
            }
            // Newest lastModified comes first, so type numbers follow time order: labels A, B, B
            // become types 1, 2, 2.
            if(photos.size()>1){
                Collections.sort(photos, scanner.new YMPhotoComparator());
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
        // The callback is delivered on the main thread, regardless of the scanning thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScanned(photos);
            }
        });
    }
}
