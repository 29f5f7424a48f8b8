/*
 * Puts a RecyclerView inside a FrameLayout so a pinned header can be drawn over it. On each
 * scroll, a listener rebinds that header to the group of the first visible row. On a downward
 * scroll that reaches the last item, it calls the load-more listener once. Call setAdapter before
 * setSticky, because the adapter creates the pinned header.
 */
package com.qihoo.dr.sdk.huawei.weight.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.ViewHolder;

/**
 * A grouped grid: group headers span the whole width, the current group's header can stay pinned
 * on top, and scrolling to the last row asks the listener for more once until loadMoreComplete.
 */
public class XRecyclerView extends FrameLayout {
    /**
     * Columns of the grid; a header's span equals this, so it fills a whole row.
     */
    private static final int SPAN_COUNT = 3;

    private final RecyclerView recyclerView;
    private GroupAdapter adapter;
    private boolean pushRefreshEnable = true;
    /**
     * Set when load-more fires and cleared only by loadMoreComplete; if that is never called, no
     * further load-more happens.
     */
    private boolean loadingMore;
    private OnPullLoadMoreListener loadMoreListener;
    private ViewHolder stickyHeader;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // Linear until setGridLayout replaces it. GridLayoutManager extends LinearLayoutManager,
        // so the casts in the scroll code hold either way.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                updateStickyHeader();
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                // dy > 0 limits this to scrolls toward the end. Example: with 10 items, a last
                // visible index of 9 meets 9 ≥ 10 - 1 and fires.
                if (dy > 0 && pushRefreshEnable && !loadingMore && loadMoreListener != null
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * There is no pull-down refresh; the flag is taken and not used.
     */
    public void setPullRefreshEnable(boolean enable) {
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setGridLayout(final GroupAdapter groupAdapter) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each call walks the groups through isHeader, so span lookups cost more as groups
                // grow.
                return groupAdapter.isHeader(position) ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(GroupAdapter groupAdapter) {
        adapter = groupAdapter;
        recyclerView.setAdapter(groupAdapter);
    }

    /**
     * Pins a header row on top that shows the group of the first visible row.
     */
    public void setSticky(boolean sticky) {
        // Dropping any earlier header first keeps repeated calls from stacking two.
        if (stickyHeader != null) {
            removeView(stickyHeader.itemView);
            stickyHeader = null;
        }
        if (sticky && adapter != null) {
            // Added after the RecyclerView, so it draws on top; with no adapter yet, nothing is
            // pinned.
            stickyHeader = adapter.onCreateViewHolder(this, GroupAdapter.TYPE_HEADER);
            addView(stickyHeader.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            updateStickyHeader();
        }
    }

    private void updateStickyHeader() {
        if (stickyHeader == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        // An empty list gives NO_POSITION and a position past the groups gives -1; both hide the
        // header.
        int group = first == RecyclerView.NO_POSITION ? -1 : adapter.locate(first)[0];
        stickyHeader.itemView.setVisibility(group < 0 ? View.GONE : View.VISIBLE);
        if (group >= 0) {
            adapter.onBindGroupViewHolder(stickyHeader, group);
        }
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Re-arms load-more after the caller has appended its data.
     */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public interface OnPullLoadMoreListener {
        void onLoadMore();
    }
}
