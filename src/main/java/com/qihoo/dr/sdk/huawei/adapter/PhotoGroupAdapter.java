/*
 * Binds a list of LocalVideoGroup entries, each a header plus LocalVideo children, to a grouped
 * recycler list: group rows show the header, and child rows show a thumbnail loaded from the
 * item's file path, a title and a radio button. Selection state lives only in each item's selected
 * flag, which the click handler, selectAll, deselectAll and deleteSelected write and
 * getSelectedItems reads by scanning every group. The groups list is held by reference, so
 * deleteSelected and removeByPath change the caller's list in place, drop groups left empty and
 * then call notifyGroupsChanged. Clicks, selectAll and refreshSelection report the new selected
 * count to the listener; deleteSelected and removeByPath do not.
 */
package com.qihoo.dr.sdk.huawei.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.sdk.huawei.utils.image.ImageLoader;
import com.qihoo.dr.sdk.huawei.weight.ximageview.XImageView;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupedRecyclerViewAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.GroupViewHolder;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model.LocalVideoGroup;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Same grouped layout as the video adapter, but each item's selected field is the flag that
 * selection, select-all, deselect and delete all read and write.
 */
public final class PhotoGroupAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Held by reference from the constructor; every method that reads it treats null as an empty
     * adapter.
     */
    protected List<LocalVideoGroup> groups;
    /**
     * Read only while binding a child, so a change shows on screen only after the rows are
     * rebound, for example through refreshSelection or selectAll.
     */
    public boolean selectionMode = false;
    /**
     * Optional; each caller checks it for null and passes the total selected count over all
     * groups.
     */
    public OnSelectionChangedListener listener;

    public PhotoGroupAdapter(Context context, List<LocalVideoGroup> groups) {
        super(context);
        this.groups = groups;
    }

    @Override
    public final int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public final int getChildCount(int groupPosition) {
        // The empty check keeps groups.get from throwing when the list has no groups; a non-empty
        // list still needs groupPosition in range.
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        // A group whose children list is null counts as having no rows.
        List<LocalVideo> gridItems = groups.get(groupPosition).children;
        return gridItems == null ? 0 : gridItems.size();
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
        // Final so the click listener below acts on this exact item, whatever position the
        // recycled holder later takes.
        final LocalVideo mVideo = groups.get(groupPosition).children.get(childPosition);
        ImageLoader.load(mImageView, mVideo.filePath == null ? null : Uri.parse("file://" + mVideo.filePath));

        if (mVideo.title == null || mVideo.title.isEmpty()) {
            // startTime is in milliseconds and the formatter takes seconds, so 1500000 becomes
            // 1500; the result is stored on the item so later binds skip this step.
            long curTimeSeconds = mVideo.startTime / 1000L;
            mVideo.title = LocalVideo.formatTimestamp(curTimeSeconds);
        }
        // Keeps setText and the emptiness check above on a non-null string if the formatter gave
        // null.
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
        // Recycled holders get their visibility and checked state reset on every bind. The state
        // tracks selected even while the box is hidden.
        checkBox.setChecked(mVideo.selected);
        // A new listener is set on each bind, replacing the one left on the recycled view by its
        // previous item.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The model flag is flipped first and the box mirrors it; the count then comes
                // from a full scan through getSelectedItems.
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
    public final List<LocalVideo> getSelectedItems() {
        // Returns a fresh list of the same item objects in display order, empty when nothing is
        // selected or groups is null.
        List<LocalVideo> items = new ArrayList<>();
        if (groups == null) {
            return items;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<LocalVideo> list = groups.get(i).children;
            for (int j = 0; j < list.size(); j++) {
                LocalVideo gridItem = list.get(j);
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
        // Only clears selected flags. refreshSelection adds the redraw and the listener call.
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<LocalVideo> list = groups.get(i).children;
            for (int j = 0; j < list.size(); j++) {
                list.get(j).selected = false;
            }
        }
    }

    /**
     * 全不选并刷新
     */
    public final void refreshSelection() {
        // Flags are cleared before the redraw so every bound box shows unchecked; the listener
        // then always receives 0.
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
            List<LocalVideo> list = groups.get(i).children;
            for (int j = 0; j < list.size(); j++) {
                list.get(j).selected = true;
            }
        }
        // After the flags are set, the redraw shows every box checked and the listener receives
        // the total item count over all groups.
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
        // Explicit iterators let items and groups be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<LocalVideoGroup> i = groups.iterator();
        while (i.hasNext()) {
            List<LocalVideo> gridItems = i.next().children;
            Iterator<LocalVideo> i2 = gridItems.iterator();
            while (i2.hasNext()) {
                LocalVideo item = i2.next();
                if (item.selected) {
                    // 删除item
                    File file = new File(item.getThumbnailPath());
                    // The thumbnail's delete result is ignored; the media delete below runs
                    // whether or not it succeeded.
                    if (file.exists()) {
                        file.delete();
                    }
                    // This adapter passes true as the first argument. Only a successful delete
                    // removes the item; a failed one stays selected and listed, and its file name is
                    // shown in a toast.
                    boolean videoDeleted = ImageUtil.deleteMediaFile(true, item.filePath, context);
                    if (videoDeleted) {
                        i2.remove();
                        DrToast.showToast(R.string.dr_dvr_success_del);
                    } else {
                        DrToast.showToast(item.fileName + " "
                                + context.getResources().getString(R.string.dr_del_fail));
                    }
                }
            }
            // A group emptied by the deletions, or one that was already empty, is removed so no
            // header shows without rows.
            if (gridItems.isEmpty()) {
                i.remove();
            }
        }
        // One redraw covers all removals; the listener is not called here, so the caller has to
        // update any shown count.
        notifyGroupsChanged();
    }

    /**
     * Removes every item whose filePath equals the argument, using the null-safe TextUtils.equals,
     * so a null argument matches items with a null path; it changes only the list and deletes no
     * files.
     */
    public final void removeByPath(String mFilePath) {
        if (groups == null) {
            return;
        }
        Iterator<LocalVideoGroup> i = groups.iterator();
        while (i.hasNext()) {
            List<LocalVideo> gridItems = i.next().children;
            Iterator<LocalVideo> i2 = gridItems.iterator();
            while (i2.hasNext()) {
                LocalVideo item = i2.next();
                if (TextUtils.equals(mFilePath, item.filePath)) {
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
