/*
 * Fetches one page of videos of a chosen media type from the camera in the background and reports
 * it to the public GetCarMediaListListener. The constructor fixes the type, start id and page
 * size. doInBackground picks the connector call by type and returns its VideoInfo, and
 * onPostExecute turns that into onError or onVideoSuccess. startIndex is fixed at 1 and is used
 * only in log lines.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.camera.OnlineMediaFactory.OnlineMediaType;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.qihoo.dr.utils.DRLog;

import java.util.ArrayList;

/**
 * <li>Description:按类型获取视频列表</li>
 */
public final class GetCarVideoListTask extends AsyncTask {

    private int startIndex;
    public GetCarMediaListListener listener;
    private boolean flag;
    private String startId;
    private OnlineMediaType mediaType;
    private int maxCount;

    public GetCarVideoListTask(OnlineMediaType type, String startID, int limit) {
	this.mediaType = type;
	this.startId = startID;
	this.startIndex = 1;
	this.maxCount = limit;
	this.flag = false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
	// A disconnected SDK returns null before any log line is written or the connector is accessed.
	if (!DrSdk.isConnect()) {
	    return null;
	}

	DRLog.d("GetCarVideoListTask", "GetCarVideoList doInBackground startID="
			+ startId + ", mStartIndex=" + startIndex+" mType = "+mediaType);

  	CameraConnector connector = DrSdk.getCameraService().connector;
	// The null result reaches onPostExecute, which reports "-10002" as in the disconnected case.
	if(connector == null){
	    return null;
	}
	VideoInfo mCarInfo = null;
	// Each media type is paired with its own connector call, and the pairing is fixed here. Any
	// type not listed, including null, falls through to listLoopVideos.
	if (mediaType == OnlineMediaType.front_emergency_video) {
	    mCarInfo = connector.listEventVideos(startId, maxCount);
	} else if (mediaType == OnlineMediaType.front_bt_video) {
	    mCarInfo = connector.listRemoteVideos(startId, maxCount);
		} else if (mediaType == OnlineMediaType.rear_normal_video) {
	    mCarInfo = connector.listRearLoopVideos(startId, maxCount);
		} else if (mediaType == OnlineMediaType.rear_emergency_video) {
	    mCarInfo = connector.listRearEventVideos(startId, maxCount);
		} else if (mediaType == OnlineMediaType.front_timelapse_video) {
	    mCarInfo = connector.listTimelapseVideos(startId, maxCount);
		} else if (mediaType == OnlineMediaType.rear_timelapse_video) {
	    mCarInfo = connector.listRearTimelapseVideos(startId, maxCount);
		} else if (mediaType == OnlineMediaType.peccancy_video) {
			mCarInfo = connector.listViolationVideos(startId, maxCount);
		} else if (mediaType == OnlineMediaType.guard_video) {
			mCarInfo = connector.listGuardVideos(startId, maxCount);
		} else {
	    mCarInfo = connector.listLoopVideos(startId, maxCount);
		}
	// The result is logged even when it is null, which happens if the chosen connector call
	// returns null.
	DRLog.i("GetCarVideoListTask", "mCarVideoInfo="+mCarInfo+ " startID="
	    + startId + ", mStartIndex=" + startIndex);
	return mCarInfo;
	
    }

    @Override
    protected void onPostExecute(Object result) {
	VideoInfo  mCarInfo = (VideoInfo) result ;
	if (listener != null) {
	    // Null here covers both the disconnected SDK and the missing connector, so the listener
	    // cannot tell the two apart.
	    if (mCarInfo == null) {
		listener.onError(Constants.ERROR_CODE_UNCONNECT);
		return;
	    }

	    // Only Result_Fail counts as failure, so any other status, including null, is treated as
	    // success.
	    if (mCarInfo.getResultStatus() == Result.Result_Fail) {
		listener.onError(mCarInfo.errorCode);
	    } else {
		// A null videoList becomes an empty list with a count of 0; otherwise totalVideo is passed
		// alongside the list.
		listener.onVideoSuccess(mCarInfo.videoList == null ? 0 : mCarInfo.totalVideo,
			mCarInfo.videoList == null ? new ArrayList<>() : mCarInfo.videoList);
	    }
	}
    }

}
