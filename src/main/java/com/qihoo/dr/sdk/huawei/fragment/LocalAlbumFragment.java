/*
 * Shows locally scanned files as a sticky, sectioned grid. loadData starts a PhotoScan on a new
 * thread, and its callback buckets the items by time label into groupedFiles, rebuilds groups from
 * that map and tells the adapter to redraw. initViews must run before loadData, because the
 * callback and every click handler use the adapter and the groups list that it wires together. The
 * adapter holds the selection state. The select-all toggle drives it, each change is forwarded to
 * the host's counter, and the delete button asks for confirmation before the adapter removes the
 * selection and the host leaves select mode.
 */
package com.qihoo.dr.sdk.huawei.fragment;

import android.os.Bundle;
import android.view.View;

import com.qihoo.dr.sdk.common.views.CheckableTextView;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.activity.ActivityLocalAlbum;
import com.qihoo.dr.sdk.huawei.activity.ActivityPhoto;
import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.sdk.huawei.adapter.VideoGroupAdapter2;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.ClickThrottle;
import com.qihoo.dr.sdk.huawei.utils.localfile.LocalFileScanner;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.XRecyclerView;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model.LocalFileGroup;
import com.qihoo.dr.utils.DrToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Album page listing scanned local files in sections keyed by time label, with multi-select,
 * select-all and deletion of the selection. The host activity must be an ActivityLocalAlbum, since
 * the callbacks cast getActivity() to it.
 */
public class LocalAlbumFragment extends BaseFragment implements View.OnClickListener {
    public VideoGroupAdapter2 adapter;
    private final String TAG = "FragmentDvrAlbumVideo";
    /**
     * Section list handed to the adapter in initViews and also read by the tap handler and the
     * post-delete empty check; the scan callback clears and refills this same instance.
     */
    List<LocalFileGroup> groups = new ArrayList<>();
    /**
     * Maps each time label to its items; being a LinkedHashMap, it keeps sections in the order in
     * which labels first occur, and groups is rebuilt from all of its entries after each scan.
     */
    private Map<String, List<LocalFileItem>> groupedFiles = new LinkedHashMap<>();
    private XRecyclerView recyclerView;
    public View bottomLayout;
    WarningDialog confirmDialog;
    public CheckableTextView selectAllButton;

    public static LocalAlbumFragment newInstance() {
        LocalAlbumFragment fragment = new LocalAlbumFragment();
        // An empty Bundle makes getArguments() non-null, though nothing here reads it.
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
        // Both refresh gestures are off, so content arrives only through loadData's scan callback.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPushRefreshEnable(false);
        adapter = new VideoGroupAdapter2(getActivity(), groups);
        recyclerView.setGridLayout(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setSticky(true);
        // Resolves a tap at section i, child childPosition, to the matching item in groups and
        // opens the photo page; taps that ClickThrottle reports as rapid are dropped.
        adapter.itemClickListener = new GroupAdapter.GroupItemClickListener(){

            @Override
            public void onItemClick(int i, int childPosition) {
                if (ClickThrottle.isRapidClick()){
                    return;
                }
                ActivityPhoto.start(getActivity(), groups.get(i).children.get(childPosition));
            }
        };
        adapter.listener = new VideoGroupAdapter2.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                ((ActivityLocalAlbum)getActivity()).setSelectedCount(selectedCount);
            }
        };
        bottomLayout = findView(R.id.dr_layout_bottom_preview);
        selectAllButton = (CheckableTextView) findView(R.id.dr_btn_select_all);
        // Checking selects every item and relabels the button as cancel; unchecking calls
        // refreshSelection and restores the select-all text, so the label tracks the checked
        // state.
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
        final LocalFileScanner s = LocalFileScanner.getInstance(getActivity());
        final LocalFileScanner.ScanCallback<LocalFileItem> callback = new LocalFileScanner.ScanCallback<LocalFileItem>() {
            @Override
            public void onScanned(List<LocalFileItem> items) {
                // An empty scan shows the empty view and returns before groups is touched or the
                // adapter is notified.
                if (items.size() == 0) {
                    showEmpty();
                    return;
                } else {
                    showContent();
                }

                // Group the scanned files by their time label
                for (int i = 0; i < items.size(); i++) {
                    LocalFileItem item = items.get(i);
                    String key = item.getTimeLabel(getActivity());
                    // For example, items labelled A, B, A give groupedFiles {A: [first, third], B:
                    // [second]}, keeping scan order inside each label.
                    if (groupedFiles.containsKey(key)) {
                        groupedFiles.get(key).add(item);
                    } else {

                        List<LocalFileItem> temp = new ArrayList<>();
                        temp.add(item);
                        groupedFiles.put(key, temp);
                    }
                }
                // groups is cleared and refilled from every map entry, one LocalFileGroup per
                // label with an empty second argument, before notifyGroupsChanged redraws the
                // grid.
                groups.clear();
                Iterator<Map.Entry<String, List<LocalFileItem>>> entryIterator = groupedFiles.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, List<LocalFileItem>> curEntry = entryIterator.next();
                    LocalFileGroup g = new LocalFileGroup(curEntry.getKey(), "", curEntry.getValue());
                    groups.add(g);
                }
                adapter.notifyGroupsChanged();
            }
        };
        // Scan off the main thread; the scanner hands the result to the main thread
        new Thread(new LocalFileScanner.PhotoScan(s, callback)).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dr_btn_del_port) {
            // With no selection a toast is shown and no dialog is built; otherwise a new
            // WarningDialog replaces any earlier one held in confirmDialog.
            if (adapter.getSelectedItems().size() > 0) {
                confirmDialog = new WarningDialog(getActivity());
            } else {
                DrToast.showToast(getContext().getResources().getString(R.string.dr_no_selected_files));
                return;
            }
            confirmDialog.setTitleVisible(false);
            confirmDialog.setMessageVisible(true);
            confirmDialog.setMessageCenter();

            // The confirmation text is formatted with the selection size, read again here, so
            // three selected items put 3 into the string's argument.
            confirmDialog.setMessage(getString(R.string.dr_delete_selected_confirm, adapter.getSelectedItems().size()));

            confirmDialog.setOkVisible(true);
            confirmDialog.setOkText(R.string.dr_delete);
            confirmDialog.setCancelVisible(true);
            confirmDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs first, then the dialog closes and the host leaves select mode;
                    // groups is checked only after deleteSelected returns, so the empty view
                    // appears when no sections are left.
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
