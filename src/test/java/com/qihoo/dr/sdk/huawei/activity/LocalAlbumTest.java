/*
 * Drives the local album screen and its player and photo viewer the way a user would, under
 * Robolectric, on media files written into the app's local media folder. Files are registered
 * through the Gallery provider that the test installs. Each test builds media with video() and
 * photo(), starts the album from a plain home activity, then reads back rows, titles, dialogs and
 * started intents. setUp must run first: it installs the provider under the "media" authority,
 * adds MIME types for mp4 and jpg, and empties the folder so files from earlier tests stay out of
 * the lists. list(), settle() and tapRow() pump the main looper and wait in real time so
 * asynchronous loading and posted UI work finish before the assertions.
 */
package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.sdk.huawei.fragment.LocalAlbumFragment;
import com.qihoo.dr.sdk.huawei.fragment.VideoAlbumFragment;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.XRecyclerView;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.player.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The local album (videos and photos on the phone) and the photo viewer, as a user drives them, on
 * media files put in the phone's media folder and added to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalAlbumTest {
    /**
     * Robolectric's application; once setUp has registered Gallery, its content resolver reaches
     * that provider.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can close the provider's in-memory database.
     */
    private Gallery gallery;
    /**
     * Plain activity used to launch the album; openAlbum reads the intent that was started from
     * it.
     */
    private Activity home;
    /**
     * The app's local media directory, emptied in setUp; every media file a test makes is written
     * here.
     */
    private File folder;

    /**
     * The phone's gallery as the app sees it with legacy external storage: one row a file, keyed by
     * its path (Robolectric's own media provider refuses rows named by path).
     */
    public static class Gallery extends ContentProvider {
        /**
         * In-memory database with one table for all gallery URIs; the tbl column records which
         * content URI a row was inserted under.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each test's provider starts empty and
            // nothing is written to disk.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, tbl TEXT, _data TEXT)");
            return true;
        }

        /**
         * Puts the table URI in front of the caller's selection args so it binds the leading
         * "tbl=?" that delete and query add; for example, (videos, {path}) becomes {videos, path}.
         * args must not be null, since Arrays.asList is given it directly.
         */
        private static String[] args(Uri table, String[] args) {
            List<String> all = new ArrayList<>(Arrays.asList(args));
            all.add(0, table.toString());
            return all.toArray(new String[0]);
        }

        /**
         * Keeps only the DATA path, tagged with the table URI, and returns that URI with the new
         * row id appended, as a resolver insert does; all other values are dropped.
         */
        @Override
        public Uri insert(Uri table, ContentValues values) {
            ContentValues row = new ContentValues();
            row.put("tbl", table.toString());
            row.put("_data", values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(table, db.insert("files", null, row));
        }

        /**
         * Limits the caller's where clause to rows of this table, so deleting a path under the
         * video URI leaves a row for the same path under the images URI; returns the count
         * removed. where must be given, because it is pasted into the SQL text.
         */
        @Override
        public int delete(Uri table, String where, String[] args) {
            return db.delete("files", "tbl=? AND " + where, args(table, args));
        }

        /**
         * Applies the same table scoping as delete; the columns and order are passed through, and
         * null columns return all three.
         */
        @Override
        public Cursor query(Uri table, String[] columns, String where, String[] args, String order) {
            return db.query("files", columns, "tbl=? AND " + where, args(table, args), null, null, order);
        }

        /**
         * Updates are ignored; zero rows are reported changed.
         */
        @Override
        public int update(Uri table, ContentValues values, String where, String[] args) {
            return 0;
        }

        /**
         * No MIME type is reported for any URI.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        // "media" is the MediaStore authority, so ImageUtil.updateGallery and galleryRows reach
        // this table rather than Robolectric's own media provider.
        gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        home = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's MimeTypeMap starts without these extensions, so lookups for .mp4 and .jpg
        // files would otherwise find nothing.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        folder = new File(DirectoryConfig.getInstance().getLocalMediaDir());
        folder.mkdirs();
        // Leftover files from an earlier test would appear as extra rows; listFiles returns null
        // only if the path is not a directory, which mkdirs has just ensured.
        for (File old : folder.listFiles()) {
            old.delete();
        }
    }

    @After
    public void tearDown() {
        // Closes the in-memory database that setUp's provider opened; the enclosing class may read
        // Gallery's private field.
        gallery.db.close();
    }

    private static long time(String when) throws Exception {
        // Parses "yyyy-MM-dd HH:mm" in the default locale and time zone into epoch milliseconds; a
        // malformed string throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(when).getTime();
    }

    /** A clip named by its start time, of the given size and length, in the gallery. */
    private File video(String when, int size, int seconds) throws Exception {
        // The name carries the start time down to the second; for example, a time of 10:00 ends in
        // "_10_00_00.mp4", and the album's row titles in the tests match this time.
        String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(time(when)) + ".mp4";
        File file = new File(folder, name);
        // setLength makes a file of exactly size bytes with no real video data; the length in time
        // comes from the retriever metadata below.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        // Gives Robolectric's retriever a duration for this path, in milliseconds as a string; for
        // example, 6 seconds becomes "6000".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        // Registers the file with the gallery; the delete test expects this to add one row under
        // the video content URI.
        ImageUtil.updateGallery(app, file.getPath(), ImageUtil.UpdateGalleryType.ADD);
        return file;
    }

    /** A 64x48 picture of 2000 bytes taken at the given time, in the gallery. */
    private File photo(String name, String when) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64x48 bitmap saved as JPEG gives a decodable picture whose size matches the
            // "64x48" that the viewer's info line shows.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Forces the length to 2000 bytes however large the JPEG came out; the viewer's info
            // line expects "2KB" for it.
            out.setLength(2000);
        }
        // The photo's time is set as the modification time; the photo tests expect order and
        // titles to follow this time, not the file name.
        file.setLastModified(time(when));
        ImageUtil.updateGallery(app, file.getPath(), ImageUtil.UpdateGalleryType.ADD);
        return file;
    }

    /**
     * Counts rows under the given content URI whose DATA equals the file's path; the provider adds
     * the URI check, so a photo row is not counted under the video URI.
     */
    private int galleryRows(Uri table, File file) {
        try (Cursor c = app.getContentResolver().query(table, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    private static void settle() {
        // Runs main-looper tasks due within the next 100 ms of virtual time, so posted UI updates
        // and short delays complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ActivityLocalAlbum openAlbum() {
        // Takes the intent that ActivityLocalAlbum.start or startAtPosition started from home, so
        // extras such as the starting tab reach the new activity; each call consumes one started
        // intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityLocalAlbum.class, intent).setup().get();
    }

    private static Fragment tab(ActivityLocalAlbum album, Class<? extends Fragment> type) {
        // Looks among the attached fragments for the first one of the given type; if none is
        // attached, it throws AssertionError.
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The list of a tab once its scan has come in: "# header" rows and the children's titles. */
    private static RecyclerView list(Fragment tab) throws InterruptedException {
        // The XRecyclerView wraps a plain RecyclerView, which holds the rows.
        RecyclerView list = ((XRecyclerView) tab.getView().findViewById(R.id.dr_rv_album)).getRecyclerView();
        // Polls up to 500 times, sleeping 10 ms of real time and settling the looper each round,
        // roughly five seconds in all, until items arrive. If none arrive, the empty list is
        // returned and the caller's assertions fail.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            settle();
        }
        // One more settle so the rows bound after the data arrived are laid out as children.
        settle();
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Reads attached children only, so rows scrolled out of view are left out; a row with a
        // header view gives "# " plus the header text, and any other row gives its description
        // text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.dr_tv_header);
            rows.add(header != null ? "# " + header.getText() : ((TextView) row.findViewById(R.id.dr_tv_video_desc)).getText().toString());
        }
        return rows;
    }

    /** A user's tap on a row; taps closer than half a second apart are dropped by the album. */
    private static void tapRow(RecyclerView list, int position) throws InterruptedException {
        // 600 ms of real time puts this tap past the half-second window after any earlier tap.
        Thread.sleep(600);
        // position counts attached children, headers included, so 1 is the first item under the
        // first header.
        list.getChildAt(position).performClick();
        settle();
    }

    private static String title(Activity screen) {
        // Title text from the title bar shared by the album and the photo viewer.
        return ((TextView) screen.findViewById(R.id.dr_textTitle)).getText().toString();
    }

    /**
     * Checks that a plain start opens the video tab, that the second tab lists photos, and that
     * startAtPosition opens directly on the photo tab; both lists group by day, newest first.
     */
    @Test
    public void opensOnTheAskedTabAndListsVideosAndPhotosNewestFirstByDay() throws Exception {
        // Clips are created out of time order, so any ordering in the list comes from the album's
        // sort.
        video("2025-03-01 18:00", 200 * 1024, 6);
        video("2025-03-02 10:00", 200 * 1024, 6);
        video("2025-03-02 09:00", 200 * 1024, 6);
        photo("a.jpg", "2025-03-02 08:00");
        photo("b.jpg", "2025-03-01 07:00");
        photo("c.jpg", "2025-03-02 09:30");

        ActivityLocalAlbum.start(home);
        ActivityLocalAlbum album = openAlbum();
        ViewPager pager = album.findViewById(R.id.dr_vp_album_dvr);
        assertEquals(0, pager.getCurrentItem());
        // Each day gets a header, with the newer day first and later times first within a day; the
        // 18:00 clip comes after both morning clips because its day is earlier.
        assertEquals("[# 2025/03/02, 2025/03/02 10:00:00, 2025/03/02 09:00:00, # 2025/03/01, 2025/03/01 18:00:00]",
                rows(list(tab(album, VideoAlbumFragment.class))).toString());

        ViewGroup tabs = album.findViewById(R.id.dr_tl_album_dvr);
        // The second child of the tab layout is the photo tab; clicking it moves the pager to page
        // 1.
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[# 2025/03/02, 2025/03/02 09:30:00, 2025/03/02 08:00:00, # 2025/03/01, 2025/03/01 07:00:00]",
                rows(list(tab(album, LocalAlbumFragment.class))).toString());

        ActivityLocalAlbum.startAtPosition(home, 1);
        ActivityLocalAlbum photos = openAlbum();
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.dr_vp_album_dvr)).getCurrentItem());
        // Five items are two day headers plus three photos.
        assertEquals(5, list(tab(photos, LocalAlbumFragment.class)).getAdapter().getItemCount());
    }

    /**
     * Checks edit mode, select all, unchecking one row and a confirmed delete, which removes the
     * files and their gallery rows.
     */
    @Test
    public void selectedVideosAreDeletedWithTheirGalleryRowsAfterConfirmation() throws Exception {
        File kept = video("2025-03-02 10:00", 200 * 1024, 6);
        File first = video("2025-03-02 09:00", 200 * 1024, 6);
        File second = video("2025-03-01 18:00", 200 * 1024, 6);
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Confirms that setup registered the clip before deletion is tested.
        assertEquals(1, galleryRows(videos, first));

        ActivityLocalAlbum.start(home);
        ActivityLocalAlbum album = openAlbum();
        VideoAlbumFragment tab = (VideoAlbumFragment) tab(album, VideoAlbumFragment.class);
        RecyclerView list = list(tab);
        // The title bar's edit button enters selection mode: the bottom bar appears and the title
        // switches to a selection count.
        album.findViewById(R.id.dr_title_view_edit).performClick();
        settle();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.dr_layout_bottom_preview).getVisibility());
        assertEquals("Select files", title(album));

        tab.getView().findViewById(R.id.dr_btn_select_all).performClick();
        settle();
        assertEquals("3 selected", title(album));
        // Child 1 is the first clip under the newest header, the file held in kept; unchecking it
        // leaves the other two selected.
        list.getChildAt(1).findViewById(R.id.dr_check_item).performClick();
        assertEquals("2 selected", title(album));

        // Delete only opens a confirmation; nothing is removed until OK is pressed.
        tab.getView().findViewById(R.id.dr_btn_del_port).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete the 2 selected files?",
                ((TextView) confirm.findViewById(R.id.dr_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.dr_dialog_btn_ok).performClick();
        settle();

        assertFalse(first.exists() || second.exists());
        assertEquals(0, galleryRows(videos, first) + galleryRows(videos, second));
        assertTrue(kept.exists());
        assertEquals(1, galleryRows(videos, kept));
        // The earlier day's header disappears along with its only clip.
        assertEquals("[# 2025/03/02, 2025/03/02 10:00:00]", rows(list).toString());
        // After deletion, selection mode ends: the bottom bar hides and the title returns to the
        // album name.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.dr_layout_bottom_preview).getVisibility());
        assertEquals("Local album", title(album));
    }

    /**
     * Checks that tapping a clip starts the player for a result on that file, and that tapping a
     * photo starts the viewer on that picture.
     */
    @Test
    public void aVideoOpensThePlayerOnTheFileAndAPhotoTheViewer() throws Exception {
        File clip = video("2025-03-02 10:00", 200 * 1024, 6);
        File picture = photo("a.jpg", "2025-03-02 08:00");
        ActivityLocalAlbum.start(home);
        ActivityLocalAlbum album = openAlbum();
        ShadowActivity shadow = shadowOf(album);

        // Row 1 is the only clip, under its day header.
        tapRow(list(tab(album, VideoAlbumFragment.class)), 1);
        ShadowActivity.IntentForResult player = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityVideo.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(clip.getPath(), ((LocalVideo) player.intent.getParcelableExtra("video_source")).filePath);
        // The player is started for a result with request code 18; the photo viewer below uses 35.
        assertEquals(18, player.requestCode);
        // Building the player from the captured intent shows that the clip's path reaches its
        // media player.
        ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class, player.intent).setup().get();
        settle();
        assertEquals(clip.getPath(), ((VideoView) video.findViewById(R.id.dr_videoView)).getMediaPlayer().getDataSource());

        ((ViewGroup) album.findViewById(R.id.dr_tl_album_dvr)).getChildAt(1).performClick();
        settle();
        // Row 1 on the photo tab is the only photo.
        tapRow(list(tab(album, LocalAlbumFragment.class)), 1);
        ShadowActivity.IntentForResult viewer = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityPhoto.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(picture.getPath(), ((LocalFileItem) viewer.intent.getParcelableExtra("photo_source")).path);
        assertEquals(35, viewer.requestCode);
    }

    /**
     * Checks the viewer's picture, title and info popup, and then the delete path: a permission
     * request first, a confirmation, and a result that refreshes the album.
     */
    @Test
    public void thePhotoViewerShowsThePictureItsInfoAndDeletesIt() throws Exception {
        File kept = photo("a.jpg", "2025-03-02 08:00");
        File picture = photo("c.jpg", "2025-03-02 09:30");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ActivityLocalAlbum.startAtPosition(home, 1);
        ActivityLocalAlbum album = openAlbum();
        RecyclerView list = list(tab(album, LocalAlbumFragment.class));
        // Row 1 is c.jpg, the newer of the two photos.
        tapRow(list, 1);
        ShadowActivity.IntentForResult opened = shadowOf(album).getNextStartedActivityForResult();
        ActivityPhoto viewer = Robolectric.buildActivity(ActivityPhoto.class, opened.intent).setup().get();

        assertNotNull(((ImageView) viewer.findViewById(R.id.dr_iv_photo)).getDrawable());
        // The title is the photo's modification time with seconds.
        assertEquals("2025/03/02 09:30:00", title(viewer));
        // In the viewer, the edit button opens a popup whose content is a TextView holding name,
        // size and path.
        viewer.findViewById(R.id.dr_title_view_edit).performClick();
        TextView info = (TextView) shadowOf(app).getLatestPopupWindow().getContentView();
        // "64x48" comes from the bitmap and "2KB" from the 2000-byte length.
        assertEquals("c.jpg\n64x48 2KB\nPath: " + picture.getPath(), info.getText().toString());

        // Without write permission, the first press only requests it; after the grant, the same
        // button opens the confirmation.
        viewer.findViewById(R.id.dr_btn_del_port).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.dr_btn_del_port).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete this photo?", ((TextView) confirm.findViewById(R.id.dr_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.dr_dialog_btn_ok).performClick();

        assertFalse(picture.exists());
        assertEquals(0, galleryRows(images, picture));
        assertEquals(1, galleryRows(images, kept));
        // A confirmed delete finishes the viewer with RESULT_OK.
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Robolectric does not pass the viewer's result back on its own; receiveResult hands
        // RESULT_OK to the album, which then reloads its list without c.jpg.
        shadowOf(album).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        settle();
        assertEquals("[# 2025/03/02, 2025/03/02 08:00:00]", rows(list).toString());
    }
}
