/*
 * Opens ActivityDvrAlbum the way a user drives it, against the files a StandInCamera serves from
 * its media folder. The camera is started once per class. Before each test, the media folder is
 * emptied and the test logs in again. After each test, the activity is destroyed and the test logs
 * out. Tests first write videos into the camera's "record" or "event" subfolders with set
 * modification times, then open a tab and wait on the main looper. The helpers work in layers.
 * rows reads what the adapter shows, rowsOf computes what the files should show, and the tests
 * compare the two, or check dialogs, toasts, the title and gallery inserts after clicks.
 */
package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.DeviceIdentity;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.fragment.FragmentDvrAlbumVideo;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.XRecyclerView;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.ViewHolder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandInCamera;

/**
 * The camera album as a user drives it, against the stand-in camera's media folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDvrAlbumTest {
    private static final String SSID = "DashCam-STANDIN11";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInCamera camera;

    private final BlockingQueue<Object> logins = new LinkedBlockingQueue<>();
    /**
     * Puts each login outcome on logins, where login() waits for a Camera.
     */
    private final CameraConnectCallback connection = new CameraAccessPoint.LoginOutcomes(logins);
    private Application app;
    /**
     * Set only once open() runs. logOut checks for null because a test may fail before it opens
     * the album.
     */
    private ActivityController<ActivityDvrAlbum> controller;
    private ActivityDvrAlbum album;

    @BeforeClass
    public static void startCamera() throws IOException {
        camera = new StandInCamera(folder.newFolder("media")).start();
    }

    @AfterClass
    public static void stopCamera() {
        camera.close();
    }

    @Before
    public void connect() throws InterruptedException {
        // Each test starts from an empty camera, since the class shares one camera and its folder.
        clear(camera.media);
        app = RuntimeEnvironment.getApplication();
        CameraAccessPoint.join(app, SSID);
        DrSdk.addConnectCallbackList(connection);
        login();
    }

    @After
    public void logOut() {
        if (controller != null) {
            // The activity is wound down before logging out, so it doesn't react to the disconnect
            // in a later test.
            controller.pause().stop().destroy();
        }
        DrSdk.removeConnectCallbackList(connection);
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
    }

    private void login() throws InterruptedException {
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        DrSdk.manualConnect(ap, () -> { });
        // Polls for up to 30 s, idling the main looper each round because login outcomes are
        // delivered there.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = logins.poll(10, TimeUnit.MILLISECONDS);
            if (result != null) {
                assertTrue("login failed: " + result, result instanceof Camera);
                return;
            }
        }
        fail("no login within 30 s");
    }

    /**
     * Deletes everything below dir, depth first, and keeps dir itself. A plain file has no
     * children list and returns at once.
     */
    private static void clear(File dir) {
        File[] children = dir.listFiles();
        for (File c : children == null ? new File[0] : children) {
            clear(c);
            c.delete();
        }
    }

    /** Runs the main looper until done holds. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + what + " within 30 s");
    }

    /** A video of the camera's list type (its media subfolder), recorded at time, to the second. */
    private static File onCamera(String type, String name, long time, int size) throws IOException {
        File file = new File(camera.media, type + "/" + name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeding with size makes the bytes repeatable, and the download test compares them byte
        // by byte.
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        // Cuts the time to whole seconds, since the album shows seconds. For example, 12,345 ms
        // becomes 12,000 ms.
        file.setLastModified(time / 1000 * 1000);
        return file;
    }

    /**
     * Sets only the hour and minute, so the current seconds and milliseconds carry over. onCamera
     * then trims the milliseconds.
     */
    private static long noon(long daysAgo) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis() - daysAgo * DAY);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    private void open(int tab) throws InterruptedException {
        controller = Robolectric.buildActivity(ActivityDvrAlbum.class,
                new Intent(app, ActivityDvrAlbum.class).putExtra("position_album", tab)).setup();
        album = controller.get();
        // The page is ready once its adapter has rows, or once it shows the empty view and has no
        // list.
        waitFor("first page", () -> page(tab) != null && page(tab).adapter != null && page(tab).adapter.getItemCount() > 0
                || page(tab) != null && list(tab) == null);
    }

    private FragmentDvrAlbumVideo page(int tab) {
        // The tag FragmentPagerAdapter gives the fragment at a position: "android:switcher:" plus
        // the pager's view id and the tab index.
        return (FragmentDvrAlbumVideo) album.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.dr_vp_album_dvr + ":" + tab);
    }

    /** The tab's list, or null while it shows its empty view. */
    private RecyclerView list(int tab) {
        XRecyclerView list = page(tab).getView().findViewById(R.id.dr_rv_album);
        return list == null ? null : list.getRecyclerView();
    }

    private String title() {
        return ((TextView) album.findViewById(R.id.dr_textTitle)).getText().toString();
    }

    /** The rows of the tab as shown: "# header" or the video's time. */
    private List<String> rows(int tab) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(tab);
        // Each row is created and bound straight from the adapter rather than read from laid-out
        // views. This way rows that are scrolled out of sight are counted too.
        RecyclerView.Adapter<ViewHolder> adapter = page(tab).adapter;
        for (int p = 0; p < adapter.getItemCount(); p++) {
            ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(p));
            adapter.onBindViewHolder(holder, p);
            TextView header = holder.itemView.findViewById(R.id.dr_tv_header);
            // Header rows carry dr_tv_header. Every other row is a video, read from its
            // dr_tv_video_desc text.
            rows.add(header != null ? "# " + header.getText()
                    : ((TextView) holder.itemView.findViewById(R.id.dr_tv_video_desc)).getText().toString());
        }
        return rows;
    }

    /** The date header the album gives a recording time: today, yesterday, this year, other years. */
    private String label(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat(app.getString(R.string.format_date_has_year), Locale.getDefault()).format(time);
        }
        String day = new SimpleDateFormat(app.getString(R.string.format_date_no_year), Locale.getDefault()).format(time);
        // A day-of-year difference counts only inside the same month. On the 1st, a recording from
        // the last day of the month before gets the plain date instead of "yesterday".
        int back = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        boolean sameMonth = now.get(Calendar.MONTH) == then.get(Calendar.MONTH);
        return sameMonth && back == 0 ? app.getString(R.string.dr_time_today) + " " + day
                : sameMonth && back == 1 ? app.getString(R.string.dr_time_yesterday) + " " + day : day;
    }

    /** The rows the files make, newest first, each under its date header. */
    private List<String> rowsOf(List<File> files) {
        List<String> rows = new ArrayList<>();
        String last = null;
        // files must already be newest first. A header is written only when it differs from the
        // last one, so runs of the same day share one header.
        for (File f : files) {
            String header = "# " + label(f.lastModified());
            if (!header.equals(last)) {
                rows.add(header);
                last = header;
            }
            rows.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(f.lastModified()));
        }
        return rows;
    }

    private View child(int tab, int position, int id) throws InterruptedException {
        // Waits until the RecyclerView has laid out a holder at position, which a lookup on an
        // unlaid list would not find.
        waitFor("row " + position, () -> list(tab).findViewHolderForAdapterPosition(position) != null);
        return list(tab).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void selectAll(int tab) {
        // Select-all lives in the edit mode's bottom bar, so the title's edit button is clicked
        // first.
        album.findViewById(R.id.dr_title_view_edit).performClick();
        page(tab).getView().findViewById(R.id.dr_btn_select_all).performClick();
    }

    /** Drags the pages a screen to the left, as a finger does. */
    private void swipe() {
        ViewPager pager = album.findViewById(R.id.dr_vp_album_dvr);
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // Presses 10 px from the right edge, then makes ten moves of width/12 each, 10 ms apart.
        // On a 1200 px pager that is 100 px per move, reaching 190 px before lifting at x=10. The
        // final idle of 1 s lets the page settle.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() - 10 - i * pager.getWidth() / 12, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String toast() {
        // Idles first so that a toast posted to the main looper is shown before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void opensOnTheAskedTabWithItsVideosNewestFirstUnderDateHeadersAndPagesBy16() throws Exception {
        // The single record file shows that opening on tab 1 lists the emergency folder only.
        onCamera("record", "RE0001AA.MP4", noon(2), 100);
        List<File> emergency = new ArrayList<>();
        emergency.add(onCamera("event", "EV0018AA.MP4", System.currentTimeMillis(), 100));
        // A 64×36 JPEG saved as EV0018AT.JPG is the thumbnail the camera serves for EV0018AA.MP4.
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera.media, "event/EV0018AT.JPG"));
        emergency.add(onCamera("event", "EV0017AA.MP4", System.currentTimeMillis() - DAY, 100));
        emergency.add(onCamera("event", "EV0016AA.MP4", noon(40), 100));
        emergency.add(onCamera("event", "EV0015AA.MP4", noon(40) - 60000, 100));
        // Adds 14 videos at noon 400 days ago, a minute apart, named EV0014 down to EV0001. This
        // makes 18 emergency videos, newest first.
        for (int i = 0; i < 14; i++) {
            emergency.add(onCamera("event", String.format("EV%04dAA.MP4", 14 - i), noon(400) - i * 60000, 100));
        }
        open(1);

        ViewGroup tabs = album.findViewById(R.id.dr_tl_album_dvr);
        assertEquals(Arrays.asList(app.getString(com.qihoo.dr.connector.base.R.string.loop_movie),
                app.getString(com.qihoo.dr.connector.base.R.string.emergency_movie),
                app.getString(com.qihoo.dr.connector.base.R.string.timelapse_movie)),
                Arrays.asList(((TextView) tabs.getChildAt(0)).getText().toString(),
                        ((TextView) tabs.getChildAt(1)).getText().toString(), ((TextView) tabs.getChildAt(2)).getText().toString()));
        // The first page holds 16 videos, with their date headers between them.
        assertEquals(rowsOf(emergency.subList(0, 16)), rows(1));
        // Each video shows the camera's thumbnail of it.
        View thumbnail = child(1, 1, R.id.dr_iv_video);
        waitFor("thumbnail", () -> ((ImageView) thumbnail).getDrawable() != null);

        list(1).scrollBy(0, 100000);
        // Scrolling far to the end loads the remaining 2 videos, for a total of 18.
        waitFor("second page", () -> page(1).adapter.getTotalCount() == 18);
        assertEquals(rowsOf(emergency), rows(1));
        list(1).scrollBy(0, 100000);
        // Another scroll past the end loads nothing and shows the "no more" toast.
        waitFor("no more", () -> app.getString(R.string.dr_load_nomore).equals(toast()));

        tabs.getChildAt(2).performClick();
        // The time-lapse tab has no files, so it shows its empty view and no list.
        waitFor("empty view", () -> page(2) != null && page(2).getView() != null && list(2) == null);
    }

    @Test
    public void selectModePicksOneByOneOrAllCountingInTheTitleAndHoldsTheTabUntilBack() throws Exception {
        onCamera("record", "RE0003AA.MP4", System.currentTimeMillis(), 100);
        onCamera("record", "RE0002AA.MP4", System.currentTimeMillis() - 60000, 100);
        onCamera("record", "RE0001AA.MP4", System.currentTimeMillis() - DAY, 100);
        open(0);
        View check = child(0, 1, R.id.dr_check_item);
        assertEquals(View.GONE, check.getVisibility());

        // Edit mode shows the check boxes and the bottom bar, and the title shows the selection
        // count in place of the album name.
        album.findViewById(R.id.dr_title_view_edit).performClick();
        assertEquals(app.getString(R.string.dr_select_none), title());
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.dr_layout_bottom_preview).getVisibility());
        check = child(0, 1, R.id.dr_check_item);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        assertEquals(app.getString(R.string.dr_select_count, 1), title());
        page(0).getView().findViewById(R.id.dr_btn_select_all).performClick();
        assertEquals(app.getString(R.string.dr_select_count, 3), title());
        // The tabs hold still while selecting.
        ((ViewGroup) album.findViewById(R.id.dr_tl_album_dvr)).getChildAt(1).performClick();
        swipe();
        assertEquals(0, ((ViewPager) album.findViewById(R.id.dr_vp_album_dvr)).getCurrentItem());

        // Back leaves edit mode rather than the activity, and clears the selection.
        album.findViewById(R.id.dr_btnBack).performClick();
        assertFalse(album.isFinishing());
        assertEquals(app.getString(R.string.dr_album_camera), title());
        assertEquals(View.GONE, page(0).getView().findViewById(R.id.dr_layout_bottom_preview).getVisibility());
        assertEquals(0, page(0).adapter.getSelectedItems().size());
        swipe();
        assertEquals(1, ((ViewPager) album.findViewById(R.id.dr_vp_album_dvr)).getCurrentItem());
    }

    @Test
    public void downloadsThePickedVideosToTheGalleryWithProgressSkippingOnesOnThePhone() throws Exception {
        File newest = onCamera("record", "RE0003AA.MP4", System.currentTimeMillis(), 300 * 1024);
        File middle = onCamera("record", "RE0002AA.MP4", System.currentTimeMillis() - 60000, 200 * 1024);
        // An empty camera file, a total of 0 bytes, is fetched as well.
        File empty = onCamera("record", "RE0001AA.MP4", System.currentTimeMillis() - 120000, 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(0);
        selectAll(0);
        List<Video> picked = new ArrayList<>(page(0).adapter.getSelectedItems());
        View download = page(0).getView().findViewById(R.id.dr_btn_download_port);

        // A full storage is refused.
        Dialog before = ShadowDialog.getLatestDialog();
        download.performClick();
        assertEquals(app.getString(R.string.dr_memory_full), toast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(App.getInstance().downloadingFromCamera);

        // Registers 100,000 free blocks, which is enough for all three files.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        download.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView count = progress.findViewById(R.id.dr_dialog_progress_title);
        assertEquals("1/3", count.getText().toString());
        // The screen is kept on while downloading.
        assertTrue((album.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The saved tip replaces the progress dialog as the latest dialog once all files are done.
        waitFor("saved tip", () -> ShadowDialog.getLatestDialog() != progress);
        assertEquals("3/3", count.getText().toString());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.dr_dialog_progress_text)).getText().toString());
        assertEquals(app.getString(R.string.dr_album_camera), title());
        File[] onCamera = {newest, middle, empty};
        ShadowContentResolver gallery = shadowOf(app.getContentResolver());
        for (int i = 0; i < 3; i++) {
            // The selection keeps list order, newest first, which matches onCamera[i]. Each file
            // also gets a gallery insert in the same order, with DATE_ADDED in seconds.
            String local = ((DeviceIdentity) picked.get(i)).getLocalPath();
            assertArrayEquals(Files.readAllBytes(onCamera[i].toPath()), Files.readAllBytes(new File(local).toPath()));
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(i).getUri());
            assertEquals(local, gallery.getInsertStatements().get(i).getContentValues().getAsString(MediaStore.Video.Media.DATA));
            assertEquals(new File(local).lastModified() / 1000, (long) gallery.getInsertStatements().get(i).getContentValues().getAsLong(MediaStore.Video.Media.DATE_ADDED));
        }
        // The tip links to the local album's videos.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dr_tv_tips_bottom);
        Spanned text = (Spanned) tip.getText();
        // Following the tip's link opens ActivityLocalAlbum on its first tab.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        Intent local = shadowOf(album).getNextStartedActivity();
        assertEquals(ActivityLocalAlbum.class.getName(), local.getComponent().getClassName());
        assertEquals(0, local.getIntExtra("position_album", -1));

        // Files already on the phone are skipped.
        new File(((DeviceIdentity) picked.get(1)).getLocalPath()).delete();
        selectAll(0);
        download.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("1/1", ((TextView) again.findViewById(R.id.dr_dialog_progress_title)).getText().toString());
        waitFor("saved tip", () -> ShadowDialog.getLatestDialog() != again);
        assertTrue(new File(((DeviceIdentity) picked.get(1)).getLocalPath()).exists());
        selectAll(0);
        download.performClick();
        assertEquals(app.getString(R.string.dr_selected_files_downloaded), toast());
    }

    @Test
    public void closingTheProgressDialogCancelsTheDownload() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three files of 4 MiB each (4 << 20 bytes). The close must end the download before
            // any file is finished, as no gallery insert is expected.
            onCamera("record", "RE000" + i + "AA.MP4", System.currentTimeMillis() - i * 60000, 4 << 20);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        open(0);
        selectAll(0);
        page(0).getView().findViewById(R.id.dr_btn_download_port).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.dr_dialog_close_btn).performClick();
        waitFor("cancel", () -> !App.getInstance().downloadingFromCamera);
        assertFalse(progress.isShowing());
        // Closing shows no saved tip, so the progress dialog stays the latest one, and the
        // keep-screen-on flag is cleared.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(0, album.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void deletesThePickedVideosOnTheCameraDroppingEmptyDatesAndFetchingMoreWhenShort() throws Exception {
        List<File> videos = new ArrayList<>();
        // One video from today and 15 from noon three days ago fill the first page of 16. The
        // oldest video, 400 days ago, is left for the next page.
        videos.add(onCamera("record", "RE0017AA.MP4", System.currentTimeMillis(), 100));
        for (int i = 0; i < 15; i++) {
            videos.add(onCamera("record", String.format("RE%04dAA.MP4", 16 - i), noon(3) - i * 60000, 100));
        }
        File oldest = onCamera("record", "RE0001AA.MP4", noon(400), 100);
        open(0);
        selectAll(0);
        page(0).getView().findViewById(R.id.dr_btn_del_port).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text counts the 16 selected videos.
        assertEquals(app.getString(R.string.dr_delete_selected_confirm, 16),
                ((TextView) confirm.findViewById(R.id.dr_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.dr_dialog_btn_ok).performClick();
        waitFor("deleted", () -> app.getString(R.string.dr_dvr_success_del).equals(toast()));
        for (File f : videos) {
            assertFalse(f.exists());
        }
        // The list ran short, so the next page came, without the emptied dates.
        waitFor("next page", () -> page(0).adapter.getTotalCount() == 1);
        assertEquals(rowsOf(Arrays.asList(oldest)), rows(0));
        assertEquals(app.getString(R.string.dr_album_camera), title());

        // A camera error shows its message and keeps the video.
        oldest.delete();
        selectAll(0);
        page(0).getView().findViewById(R.id.dr_btn_del_port).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dr_dialog_btn_ok).performClick();
        waitFor("error", () -> toast() != null && toast().startsWith(app.getString(R.string.dr_del_fail) + ":"));
        assertEquals(1, page(0).adapter.getTotalCount());
    }

    @Test
    public void tappingAVideoPlaysTheCameraFile() throws Exception {
        onCamera("record", "RE0001AA.MP4", System.currentTimeMillis(), 100);
        open(0);
        ((View) child(0, 1, R.id.dr_iv_video).getParent()).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(ActivityVideo.class.getName(), play.getComponent().getClassName());
        // The player gets the camera file's URL under video_source.
        assertEquals("http://127.0.0.1:9090/record/RE0001AA.MP4", ((Video) play.getParcelableExtra("video_source")).getUri());
    }

    @Test
    public void theAlbumReloadsAfterAReconnect() throws Exception {
        onCamera("record", "RE0001AA.MP4", System.currentTimeMillis() - 60000, 100);
        open(0);
        // The activity is stopped while a newer file appears and the session logs out and in. On
        // resume, the album must list both files, newest first.
        controller.pause().stop();
        File recorded = onCamera("record", "RE0002AA.MP4", System.currentTimeMillis(), 100);
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
        login();
        controller.restart().start().resume();
        waitFor("reload", () -> page(0).adapter.getTotalCount() == 2);
        assertEquals(rowsOf(Arrays.asList(recorded, new File(camera.media, "record/RE0001AA.MP4"))), rows(0));
    }
}
