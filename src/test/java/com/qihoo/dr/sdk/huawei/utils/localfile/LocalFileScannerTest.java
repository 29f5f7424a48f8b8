/*
 * Checks that LocalFileScanner's VideoScan and PhotoScan, each run on its own thread, hand their
 * callback the expected files in the expected order. setUp has to initialize DrSdk before
 * DirectoryConfig is asked for the local media folder, because every helper creates its files in
 * that folder. video() writes a file of an exact size and registers its length with Robolectric's
 * metadata shadow, and photo() writes an empty file with a chosen modification time. scan() runs
 * the scanner and then drains the main looper, and the callbacks record "name type" strings that
 * the assertions compare.
 */
package com.qihoo.dr.sdk.huawei.utils.localfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.utils.DirectoryConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The local album's scan of the phone's media folder, as the album tabs start it on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileScannerTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list.
     */
    private final List<Object> scanned = new ArrayList<>();
    private File folder;

    @Before
    public void setUp() {
        DrSdk.init(false, RuntimeEnvironment.getApplication());
        folder = new File(DirectoryConfig.getInstance().getLocalMediaDir());
        folder.mkdirs();
    }

    /** A video named by its start time, of the given size and length. */
    private File video(long startMillis, int size, int seconds) throws IOException {
        // The name carries the start time to the second, in the default locale, so milliseconds
        // are dropped from it.
        String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(startMillis) + ".mp4";
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact byte count without writing any content; for
            // example, 100 * 1024 yields 102400 bytes.
            out.setLength(size);
        }
        // Robolectric cannot read a duration from these empty files, so the shadow answers
        // METADATA_KEY_DURATION for this path with the length in milliseconds: 5 seconds becomes
        // "5000". It matches only a retriever opened on the same path string.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    private File photo(String name, long modified) throws IOException {
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    private void scan(Runnable scanner) throws InterruptedException {
        Thread thread = new Thread(scanner);
        thread.start();
        // The wait is capped at 10 s, so a stuck scan fails the assertion instead of hanging the
        // test.
        thread.join(10000);
        // Runs whatever the scan posted to the main looper, so a callback delivered there has
        // fired before the assertion reads scanned.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videosOfAtLeast100KbAnd5SecondsAreListedNewestFirstByDay() throws Exception {
        // Truncating to whole seconds makes each file name's time equal its start time exactly,
        // and starts 1000 ms apart then give distinct names.
        long now = System.currentTimeMillis() / 1000 * 1000;
        long longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2020-01-05 10:00").getTime();
        File older = video(now - 2000, 200 * 1024, 6);
        // Exactly 100 KB and exactly 5 s are expected to pass, so both floors are inclusive.
        File newest = video(now - 1000, 100 * 1024, 5);
        File previousYear = video(longAgo, 300 * 1024, 60);
        // At 99 * 1024 bytes this video is below the 100 KB floor and is expected to be left out.
        video(now - 3000, 99 * 1024, 60);
        // Four seconds is below the 5 s floor, so this video is expected to be left out too.
        video(now - 4000, 500 * 1024, 4);
        scan(new LocalFileScanner.VideoScan(LocalFileScanner.getInstance(RuntimeEnvironment.getApplication()),
                new LocalFileScanner.ScanCallback<LocalVideo>() {
                    @Override
                    public void onScanned(List<LocalVideo> data) {
                        for (LocalVideo v : data) {
                            scanned.add(v.fileName + " " + v.type);
                        }
                    }
                }));
        // The expected order is newest start first: the two recent videos carry type 1 and the
        // video from the earlier year carries type 2.
        assertEquals("[" + newest.getName() + " 1, " + older.getName() + " 1, " + previousYear.getName() + " 2]",
                scanned.toString());
    }

    @Test
    public void photosAreListedNewestFirstByDay() throws Exception {
        long now = System.currentTimeMillis();
        photo("a.jpg", now - 60000);
        photo("b.jpg", now - 1000);
        // Set 400 days back, this photo is expected with type 2, like the earlier-year video.
        photo("c.jpg", now - 400L * 24 * 3600 * 1000);
        // d.png is the newest file but is expected to be absent, so only the .jpg photos are
        // listed.
        photo("d.png", now);
        scan(new LocalFileScanner.PhotoScan(LocalFileScanner.getInstance(RuntimeEnvironment.getApplication()),
                new LocalFileScanner.ScanCallback<LocalFileItem>() {
                    @Override
                    public void onScanned(List<LocalFileItem> data) {
                        for (LocalFileItem p : data) {
                            scanned.add(p.name + " " + p.type);
                        }
                    }
                }));
        assertEquals("[b.jpg 1, a.jpg 1, c.jpg 2]", scanned.toString());
    }
}
