/*
 * Lists scanned local videos in a sticky, sectioned grid with multi-select and deletion. loadData
 * shows a loading indicator and starts a VideoScan on a new thread. The callback groups videos by
 * time label into groupedFiles, rebuilds groups and notifies the adapter, then dismisses the
 * indicator on both the empty and non-empty paths. initViews must run first, as it creates the
 * adapter and wires the tap, select-all, selection-count and delete handlers that the rest relies
 * on.
 */
package com.qihoo.dr.sdk.huawei.fragment;

import android.os.Bundle;
import android.view.View;

import com.qihoo.dr.sdk.common.views.CheckableTextView;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.activity.ActivityLocalAlbum;
import com.qihoo.dr.sdk.huawei.activity.ActivityVideo;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.sdk.huawei.adapter.PhotoGroupAdapter;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.ClickThrottle;
import com.qihoo.dr.sdk.huawei.utils.localfile.LocalFileScanner;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.XRecyclerView;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model.LocalVideoGroup;
import com.qihoo.dr.utils.DrToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host must be an ActivityLocalAlbum, because both the selection callback and the delete
 * confirmation cast getActivity() to it.
 */
public class VideoAlbumFragment extends BaseFragment implements View.OnClickListener {
    public PhotoGroupAdapter adapter;
    private final String TAG = "FragmentDvrAlbumVideo";
    /**
     * Sections shown by the adapter; the scan callback clears and refills this same list, and the
     * tap handler and the post-delete check read it.
     */
    List<LocalVideoGroup> groups = new ArrayList<>();
    /**
     * Insertion-ordered, so sections keep the order in which each label first appears in the
     * scan result.
     */
    private Map<String, List<LocalVideo>> groupedFiles = new LinkedHashMap<>();
    private XRecyclerView recyclerView;
    public View bottomLayout;
    WarningDialog confirmDialog;
    public CheckableTextView selectAllButton;

    public static VideoAlbumFragment newInstance() {
        VideoAlbumFragment fragment = new VideoAlbumFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dr_fragment_album_local;
    }

    @Override
    public final void initViews() {
        recyclerView = (XRecyclerView) findView(R.id.dr_rv_album);
        // Refresh gestures are disabled, so the grid changes only through the scan callback or
        // deletion.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPushRefreshEnable(false);
        adapter = new PhotoGroupAdapter(getActivity(), groups);
        recyclerView.setGridLayout(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setSticky(true);
        // Opens the tapped video by looking up section i and child childPosition in groups; clicks
        // that ClickThrottle flags as rapid are ignored.
        adapter.itemClickListener = new GroupAdapter.GroupItemClickListener(){

            @Override
            public void onItemClick(int i, int childPosition) {
                if (ClickThrottle.isRapidClick()){
                    return;
                }
                ActivityVideo.start(getActivity(), groups.get(i).children.get(childPosition), 18);
            }
        };
        adapter.listener = new PhotoGroupAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                ((ActivityLocalAlbum)getActivity()).setSelectedCount(selectedCount);
            }
        };
        bottomLayout = findView(R.id.dr_layout_bottom_preview);
        selectAllButton = (CheckableTextView) findView(R.id.dr_btn_select_all);
        // The toggle's state decides the action: checked selects all and offers cancel, while
        // unchecked calls refreshSelection and offers select-all again.
        selectAllButton.setOnCheckedChangeListener(new CheckableTextView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    adapter.selectAll();
                    selectAllButton.setText(R.string.dr_cancel_select);
                } else {
                    adapter.refreshSelection();
                    selectAllButton.setText(R.string.dr_select_all);
                }
            }
        });
        findView(R.id.dr_btn_del_port).setOnClickListener(this);
    }

    @Override
    public final void loadData() {
        // Shown before the scan starts and dismissed at the end of the callback in either branch,
        // so an empty result also clears it.
        showLoading(getActivity());
        final LocalFileScanner s = LocalFileScanner.getInstance(getActivity());
        final LocalFileScanner.ScanCallback<LocalVideo> callback = new LocalFileScanner.ScanCallback<LocalVideo>() {
            @Override
            public void onScanned(List<LocalVideo> data) {
                // An empty result shows the empty view and skips both grouping and
                // notifyGroupsChanged, leaving groups as it was.
                if (data.size() == 0) {
                    showEmpty();;
                } else {
                    showContent();
                    // Group the scanned videos by their time label
                    for (int i = 0; i < data.size(); i++) {
                        LocalVideo item = data.get(i);
                        String key = item.getTimeLabel(getActivity());
                        // For example, videos labelled X, X, Y yield {X: [first, second], Y:
                        // [third]}; a new label appends a list at the end of the map.
                        if (groupedFiles.containsKey(key)) {
                            groupedFiles.get(key).add(item);
                        } else {
                            List<LocalVideo> temp = new ArrayList<>();
                            temp.add(item);
                            groupedFiles.put(key, temp);
                        }
                    }
                    // groups is cleared, then refilled with one LocalVideoGroup per map entry in
                    // map order before the adapter is told to redraw.
                    groups.clear();
                    Iterator<Map.Entry<String, List<LocalVideo>>> entryIterator = groupedFiles.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<String, List<LocalVideo>> curEntry = entryIterator.next();
                        LocalVideoGroup g = new LocalVideoGroup(curEntry.getKey(), "", curEntry.getValue());
                        groups.add(g);
                    }
                    adapter.notifyGroupsChanged();
                }
                dismissLoading();
            }
        };
        // Scan off the main thread; the scanner hands the result to the main thread
        new Thread(new LocalFileScanner.VideoScan(s, callback)).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dr_btn_del_port) {
            // Nothing selected means a toast and an early return, so the dialog setup below runs
            // only on a freshly built WarningDialog.
            if (adapter.getSelectedItems().size() > 0) {
                confirmDialog = new WarningDialog(getActivity());
            } else {
                DrToast.showToast(getContext().getResources().getString(R.string.dr_no_selected_files));
                return;
            }
            confirmDialog.setTitleVisible(false);
            confirmDialog.setMessageVisible(true);
            confirmDialog.setMessageCenter();

            // The message embeds the selection size; for example, two selected videos format the
            // string with 2.
            confirmDialog.setMessage(getString(R.string.dr_delete_selected_confirm, adapter.getSelectedItems().size()));

            confirmDialog.setOkVisible(true);
            confirmDialog.setOkText(R.string.dr_delete);
            confirmDialog.setCancelVisible(true);
            confirmDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty check follows deleteSelected, so the empty view is shown only if
                    // the deletion left groups with no sections.
                    adapter.deleteSelected();
                    confirmDialog.dismiss();
                    ((ActivityLocalAlbum) getActivity()).setSelectMode(false);
                    if (groups.isEmpty()) {
                        showEmpty();
                    }
                }
            });
            confirmDialog.show();
        }
    }
}
