/*
 * Lists a dash camera's videos in pages, groups them under date headers in a sticky grid, and lets
 * the user select videos to download to local storage or delete on the camera. initViews wires the
 * list, the load-more paging, item clicks, select-all and the two bottom buttons, and loadData
 * starts the first page. Each page callback folds the new videos into groupedVideos and rebuilds
 * dateGroups, which it hands to the adapter. Download runs a DownloadFileTask whose
 * VideoDownloadListener drives a progress dialog through the main-thread handler. Delete asks for
 * confirmation, calls DrSdk.deleteFile, and may then fetch the next page; onDestroy cancels
 * running tasks and clears the keep-screen-on flag.
 */
package com.qihoo.dr.sdk.huawei.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.camera.DownloadFileTask;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.camera.OnlineMediaFactory;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.sdk.common.views.CheckableTextView;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.adapter.VideoGroupAdapter;
import com.qihoo.dr.sdk.huawei.activity.ActivityDvrAlbum;
import com.qihoo.dr.sdk.huawei.activity.ActivityVideo;
import com.qihoo.dr.sdk.huawei.bean.VideoDataListItem;
import com.qihoo.dr.sdk.huawei.dialog.LoadingDialog;
import com.qihoo.dr.sdk.huawei.dialog.ProgressDialog;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.PermissionHelper;
import com.qihoo.dr.sdk.huawei.weight.BottomTipsDialog;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.XRecyclerView;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model.DateGroup;
import com.qihoo.dr.task.listener.DeleteListener;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DrToast;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragmentDvrAlbumVideo extends BaseFragment implements View.OnClickListener {

    private final String TAG = "FragmentDvrAlbumVideo";

    /**
     * 视频的加载，都放在这个Task里面
     */
    private AsyncTask     mediaTask;
    /**
     * Created in loadData, not initViews, so loadData must have run before the download button is
     * tapped, because onClick calls it without a null check.
     */
    protected PermissionHelper permissionHelper;
    XRecyclerView         recyclerView;
    /**
     * Holds the selection state; its allSelected, itemClickListener and listener fields are read
     * and set directly from this fragment.
     */
    public VideoGroupAdapter adapter;
    public CheckableTextView selectAllButton;
    public View              bottomLayout;

    /**
     * Read from the arguments in initViews and passed unchanged to every getMediaByType call, so
     * all pages come from the same media type.
     */
    private OnlineMediaFactory.OnlineMediaType mediaType;

    /**
     * Rebuilt after every page, and the same list is handed to adapter.setGroups, so a group
     * position from the adapter indexes straight into it in the item click handler.
     */
    private List<DateGroup> dateGroups   = new ArrayList<DateGroup>();
    /**
     * Cleared and refilled on each rebuild with the videos of every non-empty group, in group
     * order.
     */
    private List<VideoDataListItem> videoItems  = new ArrayList<VideoDataListItem>();
    boolean   destroyed;

    /**
     * Kept so the progress dialog's cancel listener and onDestroy can stop the download.
     */
    DownloadFileTask  downloadTask;
    ProgressDialog    progressDialog;
    WarningDialog     confirmDialog;
    LoadingDialog     loadingDialog;
    AsyncTask         deleteTask;
    /**
     * Paging cursor: empty means the first page. onVideoSuccess reads this field, not the
     * loadVideos parameter, to tell an empty album from the end of the list.
     */
    String            lastVideoId    = "";

    /**
     * Bound to the main looper, so dialog, title and selection-mode changes posted from SDK and
     * download callbacks run on the UI thread whichever thread the callback comes from.
     */
    Handler handler         = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so groups appear in the order their tags were first seen. Items
     * from later pages with an existing tag join that group. Only reload clears the map, so every
     * rebuild covers all pages loaded so far.
     */
    private Map<String, List<VideoDataListItem>> groupedVideos = new LinkedHashMap<String, List<VideoDataListItem>>();

    /**
     * Stores the media type under "type_video", the key initViews reads back, so the fragment
     * should be created through this method.
     */
    public static FragmentDvrAlbumVideo newInstance(OnlineMediaFactory.OnlineMediaType type) {
        FragmentDvrAlbumVideo fragment = new FragmentDvrAlbumVideo();
        Bundle args = new Bundle();
        args.putSerializable("type_video", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void initViews() {
        mediaType = (OnlineMediaFactory.OnlineMediaType) getArguments().getSerializable("type_video");
        recyclerView = (XRecyclerView) findView(R.id.dr_rv_album);
        // Pull-to-refresh is off, so paging only moves forward through load-more; reload is the
        // way to start again from the first page.
        recyclerView.setPullRefreshEnable(false);

        adapter = new VideoGroupAdapter(getActivity());

        recyclerView.setGridLayout(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setSticky(true);
        recyclerView.setOnPullLoadMoreListener(new XRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Setting the field here, and not only passing the value, lets onVideoSuccess see
                // a non-empty cursor and show "no more" instead of the empty view.
                lastVideoId = adapter.getLastVideoId();

                loadVideos(lastVideoId);
            }
        });

        // groupPosition and childPosition index dateGroups, which stays in line with the adapter
        // because every change to it ends in setGroups.
        adapter.itemClickListener = new GroupAdapter.GroupItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                VideoDataListItem item = dateGroups.get(groupPosition).videos.get(childPosition);
                ActivityVideo.start(getActivity(), item, 17);
            }
        };
        // Shows the selected count in the activity title, or the "none selected" text when the
        // count drops to zero.
        adapter.listener = new VideoGroupAdapter.SelectCountListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                ActivityDvrAlbum activity = (ActivityDvrAlbum) getActivity();
                if (count > 0) {
                    activity.setTitle(activity.getResources().getString(R.string
                            .dr_select_count, count));
                    return;
                }
                activity.setTitle(activity.getResources().getString(R.string.dr_select_none));
            }
        };

        bottomLayout = findView(R.id.dr_layout_bottom_preview);
        selectAllButton = (CheckableTextView) findView(R.id.dr_btn_select_all);
        selectAllButton.setOnCheckedChangeListener(new CheckableTextView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Checking selects everything and relabels the button as cancel. Unchecking calls
                // exitEditMode rather than a plain deselect.
                if (isChecked) {
                    adapter.selectAll();
                    selectAllButton.setText(R.string.dr_cancel_select);
                } else {
                    adapter.exitEditMode();
                    selectAllButton.setText(R.string.dr_select_all);
                }
            }
        });
        View downloadButton = findView(R.id.dr_btn_download_port);
        View deleteButton = findView(R.id.dr_btn_del_port);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public final void loadData() {
        permissionHelper = new PermissionHelper(this);
        // The loading view started here is dismissed in both onVideoSuccess and onError.
        showLoading(getActivity());
        // An empty id asks for the first page.
        loadVideos("");
    }

    /**
     * Lists the camera's videos again from the first page, as after a reconnect.
     */
    public final void reload() {
        // Without this clear, the new first page would be added to the old groups and every video
        // already listed would show twice.
        groupedVideos.clear();
        lastVideoId = "";
        showContent();
        loadVideos("");
    }

    /**
     * The parameter is the cursor sent to the camera. It shadows the field of the same name, which
     * the callback reads.
     */
    private void loadVideos(String lastVideoId) {
        // The returned task is kept so onDestroy can cancel a list request still in flight.
        mediaTask = DrSdk.getMediaByType(new GetCarMediaListListener() {
            @Override
            public void onPhotoSuccess(int totalPhotos, List<Photo> photos) {

            }

            @Override
            public void onVideoSuccess(int totalVideos, List<Video> videos) {
                // Dismissed before the empty check, so the spinner clears for an empty page too.
                dismissLoading();
                    for (int i = 0; i < videos.size(); i++) {
                        Video video = videos.get(i);
                        // Joins the date and the time of day with one space into the item's time
                        // detail.
                        video.setTimeDetail(video.getDate() + " " + video.getTimeOfDay());
                    }
                    // Ends the footer's loading state before the empty-page return, so the footer
                    // stops spinning either way.
                    recyclerView.loadMoreComplete();
                    DRLog.i(TAG, String.format("totalVideo %s videos %s", totalVideos, videos.toString()));

                    // An empty page with an empty cursor means the album has no videos, so the
                    // empty view is shown. With a non-empty cursor it only means the end was
                    // reached, and a toast says so.
                    if (0 == videos.size()) {
                        if (TextUtils.isEmpty(FragmentDvrAlbumVideo.this.lastVideoId)) {
                            showEmpty();
                        } else {
                            DrToast.showToast(getContext().getResources().getString(R.string.dr_load_nomore));
                        }
                        return;
                    }
                    for (int i = 0; i < videos.size(); i++) {
                        Video video = videos.get(i);
                        VideoDataListItem item = new VideoDataListItem(video);
                        // While select-all is on, videos from a newly loaded page join the
                        // selection.
                        if (adapter.allSelected) {
                            item.selected = true;
                        }

                        Context context = getActivity();
                        String dateLabel = "";
                        // A tag that is already set is reused as the label, and the date is only
                        // derived when it is missing.
                        if (item.tag != null && !item.tag.isEmpty()) {
                            dateLabel = item.tag;
                        } else {
                            // Milliseconds are cut to whole seconds and back, then compared
                            // through the Date year, month and day fields in the default time
                            // zone.
                            long time = item.getTime() / 1000;
                            long current = new Date().getTime() / 1000;
                            Date itemDate = new Date(time * 1000);
                            Date now = new Date(current * 1000);
                            // Same year uses the short format. Within the same month, a
                            // day-of-month difference of 0 adds "today", 1 adds "yesterday", and
                            // anything else, including a future date, gives the plain date. For
                            // example, with now on day 15 and the video on day 14 the label is
                            // "yesterday" plus the date, while a video on the last day of the
                            // previous month seen on day 1 falls to the plain date.
                            if (now.getYear() == itemDate.getYear()) {
                                final String FORMAT_DATE_NO_YEAR = context.getResources().getString(R.string.format_date_no_year);
                                SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_NO_YEAR, Locale.getDefault());
                                if (now.getMonth() == itemDate.getMonth()) {
                                    switch (now.getDate() - itemDate.getDate()) {
                                        case 0:
                                            dateLabel = context != null ? (context.getString(R.string.dr_time_today) + " " + sdf.format(itemDate)) : "";
                                            break;
                                        case 1:
                                            dateLabel = context != null ? (context.getString(R.string.dr_time_yesterday) + " " + sdf.format(itemDate)) : "";
                                            break;
                                        default:
                                            dateLabel = sdf.format(itemDate);
                                            break;
                                    }
                                } else {
                                    dateLabel = sdf.format(itemDate);
                                }
                            } else {
                                // A video from another year gets the format that includes the
                                // year.
                                final String FORMAT_DATE_HAS_YEAR = context.getResources().getString(R.string.format_date_has_year);
                                SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_HAS_YEAR, Locale.getDefault());
                                dateLabel = sdf.format(itemDate);
                            }
                        }
                        // Keeps the map key non-null, so videos without a usable label share one
                        // group under the empty key.
                        if (dateLabel == null) {
                            dateLabel = "";
                        }
                        // The label is written back so the item and its group key match.
                        item.tag = dateLabel;
                        String key = item.tag;
                        if (groupedVideos.containsKey(key)) {
                            groupedVideos.get(key).add(item);
                        } else {
                            List<VideoDataListItem> list = new ArrayList<VideoDataListItem>();
                            list.add(item);
                            groupedVideos.put(key, list);
                        }
                    }
                    // Both lists are refilled from the whole map, so the adapter gets every loaded
                    // page, not only the new one.
                    videoItems.clear();
                    dateGroups.clear();
                    for (Map.Entry<String, List<VideoDataListItem>> entry : groupedVideos.entrySet()) {
                        // A date whose videos were all deleted shows no header.
                        if (entry.getValue().isEmpty()) {
                            continue;
                        }
                        videoItems.addAll(entry.getValue());
                        // The group's title is the date label, and the second argument is left
                        // empty.
                        DateGroup dateGroup = new DateGroup(entry.getKey(), "", entry.getValue());
                        dateGroups.add(dateGroup);
                    }
                    // The adapter takes the full rebuilt list on every page.
                    adapter.setGroups(dateGroups);

            }

            @Override
            public void onError(String errorCode) {
                dismissLoading();
                recyclerView.loadMoreComplete();

                DRLog.d(TAG, "getMediaByType onError " + DrConstants.errorCode2StrRes(errorCode));
                DrToast.showToast(DrConstants.errorCode2StrRes(errorCode));
            }
        }, mediaType, lastVideoId, 16);
    }

    @Override
    public void onClick(View v) {
        // The two bottom buttons are told apart by view id.
        int id = v.getId();
        if (id == R.id.dr_btn_download_port) {
                // The body runs only through the permission helper's storage-permission wrapper.
                permissionHelper.runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        final List<VideoDataListItem> selectedItems = adapter.getSelectedItems();
                        if (selectedItems.size() <= 0) {
                            DrToast.showToast(getActivity().getResources().getString(R.string.dr_no_selected_files));
                            return;
                        }
                        List<VideoDataListItem> downloads = new ArrayList<VideoDataListItem>();
                        long downloadTotalSize = 0;
                        // Only videos with no file yet at their local path are queued, and only
                        // their sizes are added up. For example, with 3 selected and 1 already
                        // saved, 2 are queued and the total is the size of those 2.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            VideoDataListItem item = selectedItems.get(i);
                            File file = new File(item.getLocalPath());
                            if (!file.exists()) {
                                downloads.add(selectedItems.get(i));
                                downloadTotalSize += item.getSizeLong();
                            }
                        }
                        // Every selected video already exists locally, so there is nothing to
                        // download.
                        if (downloads.size() <= 0) {
                            DrToast.showToast(getActivity().getResources().getString(R.string
                                    .dr_selected_files_downloaded));
                            return;
                        }
                        if (!Environment.getExternalStorageState().equals(Environment
                                .MEDIA_MOUNTED)) {
                            DrToast.showToast(getActivity().getResources().getString(R.string
                                    .dr_sdcard_none));
                            return;
                        }
                        // The downloading flag is set here and reset on the low-space return
                        // below, in onFileResult and in onCancelled.
                        App.getInstance().setDownloadingFromCamera(true);
                        File local = new File(DirectoryConfig.getInstance().getLocalMediaDir());
                        if (!local.exists()) {
                            local.mkdirs();
                        }
                        // Free space is block size times available blocks, for example 4096 ×
                        // 250000 = 1,024,000,000 bytes. It must be strictly larger than the queued
                        // total, and it is measured on the external storage directory.
                        File sdcard = Environment.getExternalStorageDirectory();
                        final StatFs stat = new StatFs(sdcard.getPath());
                        long blockSize = stat.getBlockSize();
                        long blocks = stat.getAvailableBlocks();
                        long leftSize = blockSize * blocks;
                        // Equal free space and total size also count as too little.
                        if (leftSize <= downloadTotalSize) {
                            App.getInstance().setDownloadingFromCamera(false);
                            DrToast.showToast(R.string.dr_memory_full);
                            return;
                        }
                        downloadTask = new DownloadFileTask(requireContext(), downloads, DownloadFileTask.Type.VIDEO,
                                new VideoDownloadListener());
                        // The thread pool executor keeps the download from waiting behind other
                        // AsyncTasks on the default serial executor, such as the list request.
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // The dialog is made after the task starts, which is why every listener
                        // callback checks progressDialog for null.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle(R.string.dr_video_downloading);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitleVisible(true);
                        progressDialog.setMessageVisible(false);
                        progressDialog.setCloseVisible(true);
                        // Back-press cancel is off, so this listener only fires when the dialog is
                        // cancelled some other way, and it stops the download.
                        progressDialog.setOnCancelListener(new DialogInterface
                                .OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (downloadTask != null) {
                                    downloadTask.cancelDownload();
                                }
                            }
                        });
                        // The title starts at the first file, for example "1/3" with three queued,
                        // until onProgressUpdate replaces it.
                        final String status = String.format("1/%s",
                                new Object[]{Integer.valueOf(downloads.size())});
                        progressDialog.setTitleText(status);
                        progressDialog.updateGravity();
                        progressDialog.show();
                        if ((getActivity() != null) && (getActivity().getWindow() != null)) {
                            // FLAG_KEEP_SCREEN_ON stays set for the download. onFileResult,
                            // onCancelled and onDestroy() clear it again.
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                });
        } else if (id == R.id.dr_btn_del_port) {
                // The camera deletes by id, so only the ids of the selected items are collected.
                List<String> lists = new ArrayList<String>();
                final List<VideoDataListItem> selectedItems = adapter.getSelectedItems();
                for (int i = 0; i < selectedItems.size(); i++) {
                    lists.add(selectedItems.get(i).getID());
                }

                if (lists.isEmpty()) {
                    DrToast.showToast(getActivity().getResources().getString(R.string.dr_no_selected_files));
                    return;
                }
                confirmDialog = new WarningDialog(getActivity());
                confirmDialog.setTitleVisible(false);
                confirmDialog.setMessageVisible(true);
                confirmDialog.setMessageCenter();
                // The count in the message is read again from the adapter's selection.
                confirmDialog.setMessage(getString(R.string.dr_delete_selected_confirm, adapter.getSelectedItems().size()));
                confirmDialog.setOkVisible(true);
                confirmDialog.setOkText(R.string.dr_delete);
                confirmDialog.setCancelVisible(true);
                final List<String> finalLists = lists;
                confirmDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteLoading();
                        // Kept so onDestroy can cancel a delete that is still running.
                        deleteTask = DrSdk.deleteFile(new DeleteListener() {
                            @Override
                            public void onSuccess() {
                                DRLog.i(TAG, "---deleteLists---" + "success");
                                // The deleted items are removed from the adapter before the
                                // main-thread work below runs.
                                adapter.removeSelected();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActivityDvrAlbum) getActivity()).setSelectMode(false);
                                        // If videos remain and the last row is not on screen,
                                        // nothing more is loaded. If the list is empty or its end
                                        // is visible, the next page after the last remaining video
                                        // is fetched to fill the gap. For example, with 10 rows
                                        // and the last visible position 9, 9 >= 9 and a load
                                        // starts.
                                        if (adapter.getTotalCount() > 0) {
                                            LinearLayoutManager layoutManager = (LinearLayoutManager)
                                                    recyclerView.getRecyclerView().getLayoutManager();
                                            boolean lastRowVisible = layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1;
                                            if (!lastRowVisible) {
                                                return;
                                            }
                                        }
                                        lastVideoId = adapter.getLastVideoId();
                                        showLoading(getActivity());
                                        loadVideos(lastVideoId);
                                    }
                                });

                                // The toast and the loading dismissal run directly in the
                                // callback, not through the handler.
                                DrToast.showToast(R.string.dr_dvr_success_del);
                                hideDeleteLoading();
                            }

                            @Override
                            public void onError(String errorCode) {
                                DRLog.i(TAG, "---deleteLists---" + "error---" + errorCode);

                                DrToast.showToast(requireContext().getResources().getString(R.string.dr_del_fail) + ":" + DrConstants.errorCode2StrRes(errorCode));
                                hideDeleteLoading();
                            }
                        }, finalLists);
                        // The confirm dialog closes as soon as the request is sent, and the
                        // loading dialog takes its place.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
        }
    }

    /**
     * The dialog is made once and reused, and its text is set again on every show.
     */
    protected final void showDeleteLoading() {
        DRLog.d(TAG, "showDeleteLoading mLoadingDialog = " + loadingDialog);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(requireContext());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setLoadingText(R.string.dr_common_processing);
        loadingDialog.show();
    }

    /**
     * Safe to call before any delete, since it only acts on a dialog already created.
     */
    protected final void hideDeleteLoading() {
        DRLog.d(TAG, "hideDeleteLoading mLoadingDialog = " + loadingDialog);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Cancels the list, download and delete tasks and drops the references, so the download cancel
     * listener finds none afterwards.
     */
    @Override
    public final void onDestroy() {
        if (mediaTask != null) {
            mediaTask.cancel(true);
            mediaTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancelDownload();
            downloadTask = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        super.onDestroy();
        // Set after super.onDestroy(). Download callbacks check it before touching the window flags.
        destroyed = true;
        if ((getActivity() != null) && (getActivity().getWindow() != null)) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The dismiss is wrapped because the window may already be gone. Failures are ignored, and
        // the field is cleared either way.
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dr_fragment_album_dvr;
    }

    /**
     * Receives DownloadFileTask callbacks. It keeps the latest file counters and pushes title,
     * progress and closing changes to the shared progressDialog through the handler.
     */
    public final class VideoDownloadListener extends DownloadListener {
        private int progressCurrent = 0;
        private int progressTotal   = 0;
        private long startTime      = 0L;
        private int errorCount      = 0;
        private int retryCount      = 0;

        @Override
        public final void onFileProgress(int progressCurrent, int progressTotal) {
            // Stores the index and count of the file now downloading, as reported by the task.
            this.progressCurrent = progressCurrent;
            this.progressTotal = progressTotal;
        }

        @Override
        public final void onProgressUpdate(final String... progress) {
            // Reads progress[0] and progress[1], so the task must pass at least two values.
            DRLog.i(TAG, "---onTaskProgressUpdate=" + progress[0] + "/" + progress[1]);
            // The outer check skips posting when there is no dialog. The inner one runs again
            // because the dialog may be cleared before the runnable runs.
            if (progressDialog != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.setTitleText(progress[0] + "/" + progress[1]);
                        }
                    }
                });
        }

        @Override
        public final void onFileResult(String dstPath) {
            DRLog.d(TAG, "onTaskPostExecute");
            // The screen flag is cleared only while the fragment is alive, since onDestroy already
            // clears it.
            if ((getActivity() != null) && (getActivity().getWindow() != null) && !destroyed) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // A save counts as done only when a non-empty path is returned and the file exists
            // there. Otherwise a failure toast is shown and the dialog closes.
            if (!TextUtils.isEmpty(dstPath) && new File(dstPath).exists()) {
                if (progressDialog != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ActivityDvrAlbum) getActivity()).setSelectMode(false);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        }
                    });

                // The success tip is shown directly, while the dialog is closed on the main thread
                // through the handler.
                BottomTipsDialog.create(getActivity()).showTips(getContext().getResources().getString(R.string.ID_FileSaveOK), true);
            } else {
                DrToast.showToast(getContext().getResources().getString(R.string.ID_FileSaveFail));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        progressDialog = null;
                    }
                });
            }

            // The downloading flag is reset on success and on failure alike.
            App.getInstance().setDownloadingFromCamera(false);
        }

        @Override
        public final void onCancelled() {
            DRLog.d(TAG, "onTaskCancelled");
            try {
                App.getInstance().setDownloadingFromCamera(false);
                if ((getActivity() != null) && !destroyed) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (Exception e) {
                DRLog.e(TAG, "onCancelled", e);
            }
        }

        @Override
        public final void onProgress(final long current, final long total) {
            // Posted because setProgress touches the dialog, which belongs to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An unknown (-1) or zero total leaves the bar as it is.
                    if (progressDialog != null && total > 0) {
                        // Ratio rounded half-up to two decimals, then scaled to a percentage. For
                        // example, 1234 of 5000 is 0.2468, rounded to 0.25, giving 25.
                        BigDecimal divide = new BigDecimal(current).divide(new BigDecimal(total), 2, BigDecimal.ROUND_HALF_UP);
                        // The rounded ratio times 100 gives a whole percent from 0 to 100, so the
                        // bar moves in steps of one percent.
                        progressDialog.setProgress((int) Math.round(100 * divide.doubleValue()));
                    }
                }
            });
        }
    }
}
