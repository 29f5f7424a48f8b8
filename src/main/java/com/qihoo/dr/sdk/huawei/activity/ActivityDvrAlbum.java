/*
 * Shows the camera's video album as three tabs: normal, emergency and time-lapse front videos.
 * Each tab is a FragmentDvrAlbumVideo paired with a title from OnlineMediaFactory. setSelectMode
 * toggles an edit state shared by the title bar, tab bar, pager, and the current tab's adapter and
 * bottom bar. The edit button drives that state, and back first leaves select mode before it
 * closes the screen. A RESULT_OK from a child activity removes the deleted item from the current
 * tab, and after the activity has been stopped, the next camera connection reloads the current
 * tab.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.qihoo.dr.camera.OnlineMediaFactory;
import com.qihoo.dr.camera.OnlineMediaFactory.OnlineMediaType;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.adapter.VideoGroupAdapter;
import com.qihoo.dr.sdk.huawei.fragment.FragmentDvrAlbumVideo;
import com.qihoo.dr.sdk.huawei.weight.CustomViewPager;
import com.qihoo.dr.sdk.huawei.weight.xtablayout.XTablayout;
import com.qihoo.dr.utils.DRLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityDvrAlbum extends ConnectDvrBaseActivity {
    /**
     * Index-aligned with mediaTypes and fragments; all three are filled together in onCreate.
     */
    private String[] tabTitles;

    private CustomViewPager viewPager;
    private XTablayout tabLayout;

    /**
     * Starting tab read from the "position_album" extra, defaulting to 0.
     */
    private int initialPosition;
    private boolean wasStopped;

    private List<OnlineMediaType> mediaTypes;
    private ArrayList<Fragment> fragments;

    /**
     * True while the album is in select mode; the edit button flips it and back clears it.
     */
    boolean selectMode;


    /**
     * The lists start empty here and are only filled in onCreate.
     */
    public ActivityDvrAlbum() {
        mediaTypes = new ArrayList<>();
        fragments = new ArrayList<>();
        selectMode = false;
    }

    /**
     * Opens with request code ActivityDvrMain.requestCodeFileNumber. selectedTab picks the starting tab and is expected to be 0 to 2,
     * matching the three types added in onCreate.
     */
    public static void start(Activity activity, int selectedTab) {
        Intent intent = new Intent(activity, ActivityDvrAlbum.class);
        intent.putExtra("position_album", selectedTab);
        activity.startActivityForResult(intent, ActivityDvrMain.requestCodeFileNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_album_dvr);

        initialPosition = getIntent().getIntExtra("position_album", 0);

        mediaTypes.add(OnlineMediaType.front_normal_video);
        mediaTypes.add(OnlineMediaType.front_emergency_video);
        mediaTypes.add(OnlineMediaType.front_timelapse_video);

        tabTitles = new String[mediaTypes.size()];
        // Title i and fragment i are built from the same type, so tab i always shows the fragment
        // for mediaTypes entry i.
        for (int i = 0; i < mediaTypes.size(); i++) {
            OnlineMediaType type = mediaTypes.get(i);
            tabTitles[i] = OnlineMediaFactory.getMediaName(this, type);
            fragments.add(FragmentDvrAlbumVideo.newInstance(type));
        }

        setTitle(getResources().getString(R.string.dr_album_camera));
        setEditVisibility(View.VISIBLE);
        setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectMode(!selectMode);
            }
        });

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    setSelectMode(false);
                } else {
                    finish();
                }
            }
        });

        tabLayout = findViewById(R.id.dr_tl_album_dvr);
        tabLayout.setTabPadding(7.33F);

        viewPager = findViewById(R.id.dr_vp_album_dvr);
        // Pager and tab bar are bound together, and both are moved to initialPosition so tab and
        // page agree. For example, selectedTab 1 opens on the emergency tab.
        tabLayout.setViewPager(viewPager, tabTitles, this, fragments);

        viewPager.setCurrentItem(initialPosition);
        tabLayout.setCurrentTab(initialPosition);
    }

    public final void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;

        // While selecting, swiping and tab clicks are disabled, so the current tab cannot change
        // under the selection.
        viewPager.setScrollEnabled(!selectMode);
        tabLayout.setClickAble(!selectMode);

        // Only the current tab's fragment and adapter are switched, which relies on the tab lock
        // above.
        FragmentDvrAlbumVideo fragment = (FragmentDvrAlbumVideo)fragments.get(tabLayout.getCurrentTab());
        VideoGroupAdapter adapter = fragment.adapter;
        adapter.editMode = selectMode;
        // Leaving select mode drops every selection and unchecks select-all, so re-entering starts
        // with nothing selected.
        if (!selectMode) {
            adapter.allSelected = false;
            adapter.clearSelection();
        }
        adapter.notifyGroupsChanged();
        fragment.bottomLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (!selectMode) {
            fragment.selectAllButton.setChecked(false);
        }

        // The title bar swaps to the select caption with a close icon, and the edit button hides
        // until select mode ends.
        if (selectMode) {
            setTitle(getResources().getString(R.string.dr_select_none));
            setEditVisibility(View.GONE);
            setBackImageResource(R.drawable.dr_btn_title_close);

        } else {
            setTitle(getResources().getString(R.string.dr_album_camera));
            setEditVisibility(View.VISIBLE);
            setBackImageResource(R.drawable.dr_btn_back_bg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            FragmentDvrAlbumVideo fragment = (FragmentDvrAlbumVideo)fragments.get(tabLayout.getCurrentTab());
            // Removes the item named by the "tag_del" extra from the current tab's adapter.
            String tag = data.getStringExtra("tag_del");
            fragment.adapter.removeById(tag);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The next camera connection counts as a reconnect.
        wasStopped = true;
    }

    @Override
    protected final void onCameraConnected(Camera camera) {
        super.onCameraConnected(camera);

        // A connection while the screen has not been stopped skips the reload. The flag is cleared
        // here, so each stop causes at most one reload.
        if (wasStopped) {
            //重连
            DRLog.d("ActivityDvrAlbum", "justLoadDataAfterReconnect");

            wasStopped = false;
            // After a reconnect, the current tab lists the camera's videos again.
            ((FragmentDvrAlbumVideo) fragments.get(tabLayout.getCurrentTab())).reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
