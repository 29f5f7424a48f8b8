package com.qihoo.dr.sdk.huawei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.pojo.ParcelableBase;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.utils.FileSizeValue;

/**
 * Details of the video that ActivityVideo plays: name, resolution, size, length and time, and for
 * a local video also its path.
 */
public class ActivityInfoVideo extends BaseActivity {

    /**
     * The video travels as a Parcelable in "video_source", a camera Video or a LocalVideo.
     */
    public static void start(Activity context, ParcelableBase video, int requestCode) {
        Intent intent = new Intent(context, ActivityInfoVideo.class);
        intent.putExtra("video_source", video);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_info_video);
        setTitle(R.string.dr_video_info);
        ParcelableBase videoSource = getIntent().getParcelableExtra("video_source");
        TextView pathView = findViewById(R.id.dr_tv_info_path);
        if (videoSource instanceof LocalVideo) {
            LocalVideo local = (LocalVideo) videoSource;
            // A size the file's metadata doesn't give (0) is unknown.
            String resolution = local.width > 0 ? local.width + "x" + local.height : null;
            showInfo(local.fileName, resolution, new FileSizeValue(local.fileSize).toString(),
                    LocalVideo.formatDuration(local.duration), ActivityVideo.formatTime(local.startTime));
            pathView.setText(getResources().getString(R.string.dr_dvr_path) + local.filePath);
        } else if (videoSource instanceof Video) {
            Video remote = (Video) videoSource;
            showInfo(remote.getName(), remote.getResolutionFull(), remote.getSizeFromat(), remote.getLength(),
                    ActivityVideo.formatTime(remote.getTime()));
            // A camera video has no path on the phone.
            pathView.setVisibility(View.GONE);
        }
    }

    private void showInfo(String name, String resolution, String size, String length, String time) {
        setRow(R.id.dr_tv_info_name, R.string.dr_video_info_name, name);
        setRow(R.id.dr_tv_info_resolution, R.string.dr_video_info_resolution, resolution);
        setRow(R.id.dr_tv_info_size, R.string.dr_video_info_size, size);
        setRow(R.id.dr_tv_info_length, R.string.dr_video_info_length, length);
        setRow(R.id.dr_tv_info_time, R.string.dr_video_info_time, time);
    }

    /**
     * An unknown value leaves the row with its label only.
     */
    private void setRow(int viewId, int labelRes, String value) {
        TextView row = findViewById(viewId);
        row.setText(getResources().getString(labelRes, value == null ? "" : value));
    }
}
