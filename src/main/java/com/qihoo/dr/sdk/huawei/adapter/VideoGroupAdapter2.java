/*
 * Binds LocalFileGroup entries, each a header plus LocalFileItem children, to a grouped recycler
 * list with a thumbnail, title and radio button per child row. Each item's selected flag is the
 * whole selection state: row clicks, selectAll and deselectAll set it, getSelectedItems collects
 * it, and deleteSelected removes the flagged items whose media delete succeeds. Because groups is
 * the caller's list held by reference, deleteSelected and removeByPath edit it in place, remove
 * emptied groups and finish with notifyGroupsChanged. The listener hears the new count only after
 * clicks, selectAll and refreshSelection.
 */
package com.qihoo.dr.sdk.huawei.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.sdk.huawei.utils.image.ImageLoader;
import com.qihoo.dr.sdk.huawei.weight.ximageview.XImageView;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupedRecyclerViewAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.GroupViewHolder;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model.LocalFileGroup;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VideoGroupAdapter2 extends GroupedRecyclerViewAdapter {

    /**
     * Shared with the caller, not copied; every method that reads it treats null as no groups.
     */
    protected List<LocalFileGroup> groups;
    /**
     * Decides on each child bind whether the check box is shown, so rows already on screen keep
     * the old visibility until rebound.
     */
    public boolean selectionMode = false;
    public OnSelectionChangedListener listener;

    public VideoGroupAdapter2(Context context, List<LocalFileGroup> groups) {
        super(context);
        this.groups = groups;
    }

    @Override
    public final int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public final int getChildCount(int groupPosition) {
        // Guards groups.get on an empty list; groupPosition must still be in range, and a null
        // children list counts as zero rows.
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        List<LocalFileItem> list = groups.get(groupPosition).children;
        return list == null ? 0 : list.size();
    }

    @Override
    public final void onBindGroupViewHolder(GroupViewHolder groupViewHolder,
            int groupPosition) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        ((TextView) groupViewHolder.getView(R.id.dr_tv_header)).setText(groups.get(groupPosition).header);
    }

    @Override
    public final void onBindChildViewHolder(GroupViewHolder childViewHolder,
            int groupPosition, int childPosition) {
        if (groups == null || groups.size() == 0) {
            return;
        }

        XImageView mImageView = (XImageView) childViewHolder.getView(R.id.dr_iv_video);
        TextView mTitle = (TextView) childViewHolder.getView(R.id.dr_tv_video_desc);
        // Captured as final so the click handler toggles this item even after the holder is reused
        // for another position.
        final LocalFileItem mVideo = groups.get(groupPosition).children.get(childPosition);
        ImageLoader.load(mImageView, mVideo.path == null ? null : Uri.parse("file://" + mVideo.path));

        if (mVideo.title == null || mVideo.title.isEmpty()) {
            // lastModified is treated as milliseconds and cut to seconds before formatting, so
            // 2500000 becomes 2500; the item keeps the title for later binds.
            long curTimeSeconds = mVideo.lastModified / 1000L;
            mVideo.title = LocalFileItem.formatTimestamp(curTimeSeconds);
        }
        // Ensures setText never gets null even if the formatter returns null.
        if (mVideo.title == null) {
            mVideo.title = "";
        }
        mTitle.setText(mVideo.title);

        final RadioButton checkBox = (RadioButton) childViewHolder.getView(R.id.dr_check_item);
        if (selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Visibility and checked state are set on every bind because the recycled view may still
        // hold a previous item's state; the box tracks selected even while hidden.
        checkBox.setChecked(mVideo.selected);
        // Each bind installs a fresh listener, overwriting the one bound to the previous item.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag, mirrors it to the box, then recounts all groups for the
                // listener.
                mVideo.selected = !mVideo.selected;
                checkBox.setChecked(mVideo.selected);
                if (listener != null) {
                    listener.onSelectionChanged(getSelectedItems().size());
                }
            }
        });
    }

    public interface OnSelectionChangedListener {

        void onSelectionChanged(int count);
    }

    /**
     * 获取选中的Items
     */
    public final List<LocalFileItem> getSelectedItems() {
        // Collects the selected item objects themselves in group order; returns an empty list when
        // groups is null.
        List<LocalFileItem> items = new ArrayList<>();
        if (groups == null) {
            return items;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<LocalFileItem> list = groups.get(i).children;
            for (int j = 0; j < list.size(); j++) {
                LocalFileItem gridItem = list.get(j);
                if (gridItem.selected) {
                    items.add(gridItem);
                }
            }
        }
        return items;
    }

    /**
     * 全不选
     */
    public final void deselectAll() {
        // Only clears flags, with no redraw or listener call; refreshSelection adds both.
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<LocalFileItem> list = groups.get(i).children;
            for (int j = 0; j < list.size(); j++) {
                list.get(j).selected = false;
            }
        }
    }

    /**
     * 全不选并刷新
     */
    public final void refreshSelection() {
        // Clearing first means the redraw shows all boxes unchecked and the listener is told 0.
        deselectAll();
        notifyGroupsChanged();
        if (listener != null) {
            listener.onSelectionChanged(getSelectedItems().size());
        }
    }

    /**
     * 全选
     */
    public final void selectAll() {
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<LocalFileItem> list = groups.get(i).children;
            for (int j = 0; j < list.size(); j++) {
                list.get(j).selected = true;
            }
        }
        // Redraw and report come after all flags are set, so the listener receives the total
        // number of items.
        notifyGroupsChanged();
        if (listener != null) {
            listener.onSelectionChanged(getSelectedItems().size());
        }
    }

    /**
     * 批量删除选中
     */
    public final void deleteSelected() {
        if (groups == null) {
            return;
        }
        // Iterator removal keeps both loops valid while items and groups are dropped.
        Iterator<LocalFileGroup> i = groups.iterator();
        while (i.hasNext()) {
            List<LocalFileItem> gridItems = i.next().children;
            Iterator<LocalFileItem> i2 = gridItems.iterator();
            while (i2.hasNext()) {
                LocalFileItem item = i2.next();
                // The thumbnail file is the directory from getLocalPhotoThumbnailCacheDir joined
                // with the name LocalFileItem derives from the item path; its delete result is not
                // checked.
                if (item.selected) {
                    // 删除item
                    File file = new File(DirectoryConfig.getInstance().getLocalPhotoThumbnailCacheDir()
                            + LocalFileItem.getThumbnailName(item.path));
                    if (file.exists()) {
                        file.delete();
                    }
                    // Passes false as the first argument; only a successful delete removes the
                    // item, while a failed one stays listed and selected with a toast naming it.
                    boolean videoDeleted = ImageUtil.deleteMediaFile(false, item.path, context);
                    if (videoDeleted) {
                        i2.remove();
                        DrToast.showToast(R.string.dr_dvr_success_del);
                    } else {
                        DrToast.showToast(item.name + " "
                                + context.getResources().getString(R.string.dr_del_fail));
                    }
                }
            }
            // Drops a group left with no children, including one that started empty.
            if (gridItems.isEmpty()) {
                i.remove();
            }
        }
        // A single redraw after the walk; the listener is not told of the new count.
        notifyGroupsChanged();
    }

    /**
     * Drops every item whose path equals the argument via the null-safe TextUtils.equals, then any
     * group left empty; files on disk are untouched.
     */
    public final void removeByPath(String mFilePath) {
        if (groups == null) {
            return;
        }
        Iterator<LocalFileGroup> i = groups.iterator();
        while (i.hasNext()) {
            List<LocalFileItem> gridItems = i.next().children;
            Iterator<LocalFileItem> i2 = gridItems.iterator();
            while (i2.hasNext()) {
                LocalFileItem item = i2.next();
                if (TextUtils.equals(mFilePath, item.path)) {
                    i2.remove();
                }
            }
            if (gridItems.isEmpty()) {
                i.remove();
            }
        }
        notifyGroupsChanged();
    }

}
