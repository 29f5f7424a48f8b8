/*
 * Grouped adapter for videos split into dated groups, each with a header title and
 * VideoDataListItem children that show a thumbnail and date and time. Selection lives on the
 * items' own selected flags, so counting, clearing and removing walk the group lists directly;
 * editMode shows the per-item check control and allSelected records a select-all. The click
 * handler, selectAll and exitEditMode report the new selected count through SelectCountListener,
 * and changes to the data call notifyGroupsChanged so the base adapter redraws.
 */
package com.qihoo.dr.sdk.huawei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.VideoDataListItem;
import com.qihoo.dr.sdk.huawei.utils.image.ImageLoader;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model.DateGroup;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.ViewHolder;
import com.qihoo.dr.sdk.huawei.weight.ximageview.XImageView;
import com.qihoo.dr.utils.DRLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VideoGroupAdapter extends GroupAdapter {
    /**
     * Held by reference; removeSelected and removeById edit this list and its inner video lists in
     * place, so both must be mutable.
     */
    protected List<DateGroup> groups;
    public boolean editMode = false;
    /**
     * Set by selectAll and cleared by exitEditMode; only setGroups reads it.
     */
    public boolean allSelected = false;

    public SelectCountListener listener;

    public interface SelectCountListener{
        void onSelectedCountChanged(int selectCount);
    }

    public VideoGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public final int getChildCount(int groupPosition) {
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        List<VideoDataListItem> videos = groups.get(groupPosition).videos;
        return videos == null ? 0 : videos.size();
    }

    public final void setGroups(List<DateGroup> groups) {
        this.groups = groups;
        notifyGroupsChanged();
        // After a reload under select-all the count is reported again; it counts the selected
        // flags the new items already carry, so items that come in unmarked count as unselected.
        if(allSelected && listener != null){
            listener.onSelectedCountChanged(getSelectedItems().size());
        }
    }

    @Override
    public final void onBindGroupViewHolder(ViewHolder holder, int groupPosition) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        TextView tv_header = (TextView) holder.findView(R.id.dr_tv_header);
        tv_header.setText(groups.get(groupPosition).title);
    }

    @Override
    public final void onBindChildViewHolder(ViewHolder holder, int groupPosition, int childPosition) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        XImageView iv_video = (XImageView) holder.findView(R.id.dr_iv_video);
        TextView tv_video_desc = (TextView) holder.findView(R.id.dr_tv_video_desc);

        // Assumes the group's video list is non-null, unlike getChildCount which tolerates null.
        final VideoDataListItem item = groups.get(groupPosition).videos.get(childPosition);
        ImageLoader.load(iv_video, item.getThumbnail());
        tv_video_desc.setText(item.getDate() + " " + item.getTimeOfDay());
        final RadioButton checkBox = (RadioButton) holder.findView(R.id.dr_check_item);
        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Restored from the item on every bind because holders are reused across positions.
        checkBox.setChecked(item.selected);
        // Replaced on every bind so the captured item is the one now at this position.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DRLog.i("xxx", "---video=" + item.getLocalPath());
                item.selected = !item.selected;
                // Set explicitly because a RadioButton click can check but not uncheck itself;
                // this keeps the button equal to item.selected.
                checkBox.setChecked(item.selected);
                if (listener != null) {
                    listener.onSelectedCountChanged(getSelectedItems().size());
                }
            }
        });
    }

    /**
     * Walks every group in order; each group's video list must be non-null here.
     */
    public final List<VideoDataListItem> getSelectedItems() {
        List<VideoDataListItem> items = new ArrayList<>();
        if (groups == null) {
            return items;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<VideoDataListItem> videos = groups.get(i).videos;
            for (int j = 0; j < videos.size(); j++) {
                VideoDataListItem video = videos.get(j);
                if (video.selected) {
                    items.add(video);
                }
            }
        }
        return items;
    }

    /**
     * Neither redraws nor reports a count; exitEditMode does both after calling it.
     */
    public final void clearSelection() {
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            List<VideoDataListItem> videos = groups.get(i).videos;
            for (int j = 0; j < videos.size(); j++) {
                videos.get(j).selected = false;
            }
        }
    }

    public final void exitEditMode(){
        allSelected = false;
        clearSelection();
        notifyGroupsChanged();
        if (listener != null) {
            listener.onSelectedCountChanged(getSelectedItems().size());
        }
    }

    public final void selectAll() {
        // The flag is set even when groups is null, so a later setGroups still reports a count.
        allSelected = true;
        if (groups == null) {
            return;
        }

        for (int i = 0; i < groups.size(); i++) {
            List<VideoDataListItem> videos = groups.get(i).videos;
            for (int j = 0; j < videos.size(); j++) {
                videos.get(j).selected = true;
            }
        }
        notifyGroupsChanged();
        if (listener != null) {
            listener.onSelectedCountChanged(getSelectedItems().size());
        }
    }

    public final String getLastVideoId() {
        // Null groups or a total of 0 gives an empty string; otherwise the id of the last child of
        // the last group is read, which needs that group to be non-empty.
        if (groups == null || getTotalCount() == 0) {
            return "";
        }
        List<VideoDataListItem> lastVideos = groups.get(groups.size() - 1).videos;
        return ((Video) lastVideos.get(lastVideos.size() - 1)).getID();
    }

    public final void removeSelected() {
        if (groups == null) {
            return;
        }
        // Iterators let items and groups be removed during the walk; a group of 3 with 2 selected
        // keeps 1, a group with all 3 selected is dropped, and a group that was already empty is
        // dropped too.
        for (Iterator<DateGroup> groupIterator = groups.iterator(); groupIterator.hasNext(); ) {
            DateGroup group = groupIterator.next();
            List<VideoDataListItem> videos = group.videos;
            for (Iterator<VideoDataListItem> iterator = videos.iterator(); iterator.hasNext(); ) {
                VideoDataListItem video = iterator.next();
                if (video.selected) {
                    iterator.remove();
                }
            }
            if (videos.isEmpty()) {
                groupIterator.remove();
            }
        }
        notifyGroupsChanged();
    }

    public final void removeById(String id) {
        if (groups == null) {
            return;
        }
        for (Iterator<DateGroup> groupIterator = groups.iterator(); groupIterator.hasNext(); ) {
            DateGroup group = groupIterator.next();
            List<VideoDataListItem> videos = group.videos;
            for (Iterator<VideoDataListItem> iterator = videos.iterator(); iterator.hasNext(); ) {
                VideoDataListItem video = iterator.next();
                // Every matching item is removed, not just the first, and TextUtils.equals treats
                // two nulls as equal, so a null id removes items whose id is null; no count is
                // reported.
                if (TextUtils.equals(video.getID(), id)) {
                    iterator.remove();
                }
            }
            if (videos.isEmpty()) {
                groupIterator.remove();
            }
        }
        notifyGroupsChanged();
    }

}
