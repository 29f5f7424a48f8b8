package com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder;

import android.view.View;

/**
 * The holder of GroupedRecyclerViewAdapter: the same row, with its lookup named getView.
 */
public class GroupViewHolder extends ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        return findView(id);
    }
}
