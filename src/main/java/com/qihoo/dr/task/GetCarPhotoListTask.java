/*
 * Requests one page of photos from the connected camera in the background and reports it to the
 * public GetCarMediaListListener. The start id and page size come from the constructor. startIndex
 * and flag are fixed at 1 and false, and startIndex appears only in the log line.
 */
package com.qihoo.dr.task;

import android.os.AsyncTask;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.qihoo.dr.utils.DRLog;

import java.util.ArrayList;

/**
 * <li>Description:调用getSettingText（）获取照片列表</li>
 */
public final class GetCarPhotoListTask extends AsyncTask {

    private int startIndex;
    public GetCarMediaListListener listener;
    private boolean flag;
    private String startId;
    private int maxCount;

    public GetCarPhotoListTask(String startId, int count) {
	this.startId = startId;
	this.maxCount = count;
	this.startIndex = 1;
	this.flag = false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
	if (DrSdk.isConnect()
		&& DrSdk.getCameraService()!=null && DrSdk.getCameraService().connector != null) {
	    DRLog.d("GetCarPhotoListTask", "GetCarPhotoListTask doInBackground startIndex:"
			    + startIndex + ",startID:" + startId+" mMaxCount = "+maxCount);
	    // listPhotos is the call that returns the photo page, as a PhotoInfo, starting at
	    // startId and limited to maxCount.
	    return DrSdk.getCameraService().connector.listPhotos( startId,maxCount);
	}
	return null;
    }

    @Override
    protected void onPostExecute(Object result) {

	PhotoInfo mCarInfo = (PhotoInfo) result;

	if (listener != null) {
	    // Null means a guard in doInBackground failed, and it becomes ERROR_CODE_UNCONNECT.
	    if (mCarInfo == null) {
		listener.onError(Constants.ERROR_CODE_UNCONNECT);
		return;
	    }

	    {

		// Only Result_Fail is treated as an error; any other status is success. A null photoList
		// is replaced by an empty list with a count of 0; otherwise totalCount is passed as is.
		if (mCarInfo.getResultStatus() == Result.Result_Fail) {
		    listener.onError(mCarInfo.errorCode);
		} else {
		    listener.onPhotoSuccess(mCarInfo.photoList == null ? 0 : mCarInfo.totalCount,
			    mCarInfo.photoList == null ? new ArrayList<>() : mCarInfo.photoList);
		}
	    }

	}
    }

}
