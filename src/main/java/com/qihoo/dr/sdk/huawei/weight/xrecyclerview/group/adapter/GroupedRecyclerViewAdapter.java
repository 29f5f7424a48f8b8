/*
 * Narrows the binding callbacks to GroupViewHolder by making GroupAdapter's ViewHolder versions
 * final and casting. The cast holds for rows made by GroupAdapter.onCreateViewHolder, which are
 * all GroupViewHolder. A subclass that creates another holder type would fail here with
 * ClassCastException.
 */
package com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter;

import android.content.Context;

import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.GroupViewHolder;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.ViewHolder;

/**
 * GroupAdapter for subclasses that bind through GroupViewHolder, the holder GroupAdapter creates.
 */
public abstract class GroupedRecyclerViewAdapter extends GroupAdapter {

    public GroupedRecyclerViewAdapter(Context context) {
        super(context);
    }

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(GroupViewHolder holder, int groupPosition, int childPosition);

    @Override
    public final void onBindGroupViewHolder(ViewHolder holder, int groupPosition) {
        onBindGroupViewHolder((GroupViewHolder) holder, groupPosition);
    }

    @Override
    public final void onBindChildViewHolder(ViewHolder holder, int groupPosition, int childPosition) {
        onBindChildViewHolder((GroupViewHolder) holder, groupPosition, childPosition);
    }
}
