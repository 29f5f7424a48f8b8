package com.qihoo.dr.sdk.huawei.weight.xrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.adapter.GroupedRecyclerViewAdapter;
import com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.holder.GroupViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    /** Days with their file names, bound the way the album adapters bind theirs. */
    static final class DaysAdapter extends GroupedRecyclerViewAdapter {
        final String[][] days;

        DaysAdapter(Activity activity, String[][] days) {
            super(activity);
            this.days = days;
        }

        @Override
        public int getGroupCount() {
            return days.length;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return days[groupPosition].length - 1;
        }

        @Override
        public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition) {
            ((TextView) holder.getView(R.id.dr_tv_header)).setText(days[groupPosition][0]);
        }

        @Override
        public void onBindChildViewHolder(GroupViewHolder holder, int groupPosition, int childPosition) {
            ((TextView) holder.getView(R.id.dr_tv_video_desc)).setText(days[groupPosition][childPosition + 1]);
        }
    }

    @Test
    public void groupsShowAsFullWidthHeadersOverTheirChildrenAndATapNamesTheChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XRecyclerView list = new XRecyclerView(activity);
        DaysAdapter adapter = new DaysAdapter(activity, new String[][]{
                {"Today", "a.jpg", "b.jpg", "c.jpg", "d.jpg"}, {"Yesterday", "e.jpg"}});
        list.setGridLayout(adapter);
        list.setAdapter(adapter);
        list.setSticky(true);
        final List<String> taps = new ArrayList<>();
        adapter.itemClickListener = new GroupAdapter.GroupItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                taps.add(groupPosition + "/" + childPosition);
            }
        };
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recyclerView = list.getRecyclerView();
        assertEquals(7, adapter.getItemCount());
        assertEquals(5, adapter.getTotalCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup();
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(4));
        assertEquals(3, spans.getSpanSize(5));
        assertEquals(1, spans.getSpanSize(6));

        RecyclerView.ViewHolder yesterday = recyclerView.findViewHolderForAdapterPosition(5);
        assertEquals("Yesterday", ((TextView) yesterday.itemView.findViewById(R.id.dr_tv_header)).getText().toString());
        RecyclerView.ViewHolder e = recyclerView.findViewHolderForAdapterPosition(6);
        assertEquals("e.jpg", ((TextView) e.itemView.findViewById(R.id.dr_tv_video_desc)).getText().toString());
        e.itemView.performClick();
        recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("[1/0, 0/1]", taps.toString());
        // The pinned header names the group of the first row.
        assertEquals("Today", ((TextView) list.getChildAt(1).findViewById(R.id.dr_tv_header)).getText().toString());
    }
}
