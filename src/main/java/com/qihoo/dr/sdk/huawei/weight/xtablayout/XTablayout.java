/*
 * Builds one centered TextView per title inside this horizontal layout, binds a fragment adapter
 * to the pager, and keeps tab colors in step with the current page. A tap selects its page unless
 * clickAble is false. Swipes, taps and setCurrentTab all end in updateTabs, which gives the
 * activated color to the tab whose index equals the pager's current item. setViewPager must run
 * before setCurrentTab or getCurrentTab, because only it assigns viewPager. setTabPadding must run
 * before setViewPager, because the padding is read while the tabs are built.
 */
package com.qihoo.dr.sdk.huawei.weight.xtablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qihoo.dr.sdk.huawei.R;

import java.util.ArrayList;

/**
 * A row of titled tabs over a ViewPager of fragments. Fragments get setUserVisibleHint as their
 * page becomes current, which is what lazy-loading fragments wait for.
 */
public class XTablayout extends LinearLayout {
    private ViewPager viewPager;
    private float tabPaddingDp;
    private boolean clickAble = true;

    public XTablayout(Context context) {
        super(context);
    }

    public XTablayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The left and right padding of each tab, in dp; it applies to tabs made after this call.
     */
    public void setTabPadding(float dp) {
        tabPaddingDp = dp;
    }

    public void setViewPager(ViewPager pager, final String[] titles, FragmentActivity activity,
                             final ArrayList<Fragment> fragments) {
        // Kept in a field so the click handlers and updateTabs can read and change the pager after
        // this method returns.
        viewPager = pager;
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Page changes reach this listener whether they come from a swipe or from a tab tap, so
        // the colors follow either way.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        // Clears tabs from any earlier call so that child i is always the tab of title i.
        // updateTabs relies on this when it casts every child to TextView and compares its index
        // with the page index.
        removeAllViews();
        // Converts dp to pixels and truncates; for example, 12 dp at density 2.0 gives 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingDp,
                getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            // A final copy of i, because the anonymous click listener cannot capture the changing
            // loop variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickAble) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Colors the tabs for whatever page is current once the adapter is set, without waiting
        // for a page-change event.
        updateTabs();
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
        // Recolors directly as well, which covers a position that is already current, when no
        // selection event arrives.
        updateTabs();
    }

    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    /**
     * While false, tapping a tab does not switch pages.
     */
    public void setClickAble(boolean clickAble) {
        this.clickAble = clickAble;
    }

    private void updateTabs() {
        // With three tabs and current item 1, tab 1 gets dr_textColorActivated and tabs 0 and 2
        // get dr_textColorSecondary. When there are fewer titles than fragments, no tab is
        // highlighted for the later pages.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == viewPager.getCurrentItem()
                    ? R.color.dr_textColorActivated : R.color.dr_textColorSecondary));
        }
    }
}
