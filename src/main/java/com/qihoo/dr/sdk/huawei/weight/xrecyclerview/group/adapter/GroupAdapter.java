/*
 * Lays groups out flat, each as a header row followed by its children. locate maps a flat position
 * to its group and child. Counts, view types, spans and binding all go through it, and locate
 * walks the groups from the first on each call. Subclasses supply counts and bind rows. This class
 * picks the header or child layout, wraps each row in a GroupViewHolder and reports child taps.
 */
package com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.GroupViewHolder;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.ViewHolder;

/**
 * A flat list of groups: each group is a header row followed by its child rows. Positions are
 * worked out from the group and child counts on every call, so notifyGroupsChanged only redraws.
 */
public abstract class GroupAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Public because XRecyclerView builds its pinned header with this type.
     */
    public static final int TYPE_HEADER = 0;
    private static final int TYPE_CHILD = 1;

    protected Context context;
    /**
     * Told when a child row is tapped.
     */
    public GroupItemClickListener itemClickListener;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract void onBindGroupViewHolder(ViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(ViewHolder holder, int groupPosition, int childPosition);

    public void notifyGroupsChanged() {
        notifyDataSetChanged();
    }

    /**
     * Counts child rows only; headers are left out.
     */
    public int getTotalCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += getChildCount(group);
        }
        return count;
    }

    /**
     * The group of a position, and its child index there, or -1 for the group's header.
     */
    public final int[] locate(int position) {
        // Example: children 2 and 3 fill positions 0 header, 1–2, 3 header, 4–6. Position 4 fails
        // 4 ≤ 2 and drops to 4 - 3 = 1, then returns {1, 0}. Position 7 runs past both groups and
        // gets {-1, -1}.
        for (int group = 0; group < getGroupCount(); group++) {
            if (position == 0) {
                return new int[]{group, -1};
            }
            int children = getChildCount(group);
            if (position <= children) {
                return new int[]{group, position - 1};
            }
            position -= children + 1;
        }
        return new int[]{-1, -1};
    }

    public final boolean isHeader(int position) {
        // An out-of-range position has child -1, so it also reads as a header.
        return locate(position)[1] < 0;
    }

    @Override
    public int getItemCount() {
        // Example: children 2 and 3 give 2 + 5 = 7 rows.
        return getGroupCount() + getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.dr_item_group_header : R.layout.dr_item_group_child;
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindGroupViewHolder(holder, at[0]);
            return;
        }
        onBindChildViewHolder(holder, at[0], at[1]);
        // Set on each bind, replacing the listener from earlier binds; header rows get none.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, so a moved row reports where it now is. A
                // detached holder's -1 maps to a child below 0 and reports nothing.
                int[] clicked = locate(holder.getAdapterPosition());
                if (itemClickListener != null && clicked[1] >= 0) {
                    itemClickListener.onItemClick(clicked[0], clicked[1]);
                }
            }
        });
    }

    public interface GroupItemClickListener {
        void onItemClick(int groupPosition, int childPosition);
    }
}
