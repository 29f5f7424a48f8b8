/*
 * Hosts the local album as two tabs, videos (VideoAlbumFragment at index 0) and photos
 * (LocalAlbumFragment at index 1), in a CustomViewPager linked to an XTablayout. The edit button
 * in the title bar toggles a select mode. The mode is applied to the fragment on the current tab
 * by writing its adapter and views directly, and it locks swiping and tab clicks while active. The
 * back button leaves select mode before it closes the screen. When a child screen returns
 * RESULT_OK with a "tag_del" path, that path is removed from the current tab's adapter.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.fragment.LocalAlbumFragment;
import com.qihoo.dr.sdk.huawei.fragment.VideoAlbumFragment;
import com.qihoo.dr.sdk.huawei.weight.CustomViewPager;
import com.qihoo.dr.sdk.huawei.weight.xtablayout.XTablayout;

import java.util.ArrayList;

public class ActivityLocalAlbum extends BaseActivity {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles;
    private XTablayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Tab index taken from the "position_album" extra; it defaults to 0, the videos tab.
     */
    private int initialPosition;

    /**
     * Changed only by applySelectMode, and only after a fragment of a known type was found on the
     * current tab.
     */
    private boolean selectMode = false;

    public static void start(Context context) {
        startAtPosition(context, 0);
    }

    /**
     * start_index picks the tab: 0 for videos, 1 for photos, matching the order in which onCreate
     * adds the fragments.
     */
    public static void startAtPosition(Context context, int start_index) {
        Intent intent = new Intent(context, ActivityLocalAlbum.class);
        intent.putExtra("position_album", start_index);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_album_dvr);
        setTitle(getResources().getString(R.string.dr_album_local));
        setEditVisibility(View.VISIBLE);
        setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectMode(!selectMode);
            }
        });

        // Back leaves select mode first, so one press while selecting keeps the screen open and a
        // second press closes it.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    setSelectMode(false);
                } else {
                    ActivityLocalAlbum.this.finish();
                }
            }
        });

        initialPosition = getIntent().getIntExtra("position_album", 0);
        tabTitles = new String[2];
        tabTitles[0] = getResources().getString(R.string.dr_video);
        tabTitles[1] = getResources().getString(R.string.dr_photo);
        // The order here must match tabTitles, because the tab index is used directly as an index
        // into fragments.
        fragments.add(VideoAlbumFragment.newInstance());
        fragments.add(LocalAlbumFragment.newInstance());

        tabLayout = findViewById(R.id.dr_tl_album_dvr);
        tabLayout.setTabPadding(20.33f);
        viewPager = (CustomViewPager) findViewById(R.id.dr_vp_album_dvr);
        tabLayout.setViewPager(viewPager, tabTitles, this, fragments); // 添加ViewPger
        // The pager and the tab strip are both set to the same index so that they agree on launch.
        viewPager.setCurrentItem(initialPosition); // 设置跳转到指定的Fragment
        tabLayout.setCurrentTab(initialPosition);
    }


    /**
     * Leaving select mode clears the adapter's selection and the select-all checkbox before the
     * groups are redrawn. The back icon switches between close and back to match the action it
     * will take.
     */
    public final void setSelectMode(boolean enable) {
        if (enable) {
            setBackImageResource(R.drawable.dr_btn_title_close);
        } else {
            setBackImageResource(R.drawable.dr_btn_back_bg);
        }
        int tab = tabLayout.getCurrentTab();
        // The fragment is looked up by the current tab index, so only the visible tab's adapter is
        // switched.
        Fragment current = fragments.get(tab);
        if (current instanceof VideoAlbumFragment) {
            VideoAlbumFragment video = (VideoAlbumFragment) current;
            video.adapter.selectionMode = enable;
            if (!enable) {
                video.adapter.deselectAll();
            }
            video.adapter.notifyGroupsChanged();
            video.bottomLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
            if (!enable) {
                video.selectAllButton.setChecked(false);
            }
            applySelectMode(enable);
        } else if (current instanceof LocalAlbumFragment) {
            LocalAlbumFragment cloud = (LocalAlbumFragment) current;
            cloud.adapter.selectionMode = enable;
            if (!enable) {
                cloud.adapter.deselectAll();
            }
            cloud.adapter.notifyGroupsChanged();
            cloud.bottomLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
            if (!enable) {
                cloud.selectAllButton.setChecked(false);
            }
            applySelectMode(enable);
        }
    }

    /**
     * Keeps the pager and the tabs locked while selecting, so the user cannot move to the other
     * tab in the middle of a selection.
     */
    private void applySelectMode(boolean enable) {
        selectMode = enable;
        viewPager.setScrollEnabled(!selectMode);
        tabLayout.setClickAble(!selectMode);
        if (selectMode) {
            setTitle(getResources().getString(R.string.dr_select_none));
            setEditVisibility(View.GONE);
        } else {
            setTitle(getResources().getString(R.string.dr_album_local));
            setEditVisibility(View.VISIBLE);
        }
    }


    /**
     * Example: a size of 3 formats dr_select_count with 3, while a size of 0 or less falls back to
     * the none-selected title.
     */
    public final void setSelectedCount(int size) {
        if (size > 0) {
            setTitle(getResources().getString(R.string.dr_select_count, size));
        } else {
            setTitle(getResources().getString(R.string.dr_select_none));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled this way. The deleted path is removed from the adapter of
        // whichever tab is current now, and it matches the "tag_del" extra that ActivityPhoto sets
        // after a delete.
        if (resultCode == RESULT_OK) {
            final Fragment fragmentTmp = fragments.get(tabLayout.getCurrentTab());
            if (fragmentTmp instanceof VideoAlbumFragment) {
                VideoAlbumFragment video = (VideoAlbumFragment) fragmentTmp;
                String path = data.getStringExtra("tag_del");
                video.adapter.removeByPath(path);
            } else if (fragmentTmp instanceof LocalAlbumFragment) {
                LocalAlbumFragment cloud = (LocalAlbumFragment) fragmentTmp;
                String path = data.getStringExtra("tag_del");
                cloud.adapter.removeByPath(path);
            }
        }
    }
}
