/*
 * Wraps an IFirmwareUpdateListener so that every update callback is posted to the given Handler's
 * thread, and releases the firmware stream and the update callback when the update ends. Each
 * method posts first and cleans up afterwards on the calling thread, so cleanup may finish before
 * the wrapped listener runs.
 */
package com.qihoo.dr.task;

import android.os.Handler;

import com.qihoo.dr.connector.IFirmwareUpdate;
import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.utils.DRLog;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * <li>Description:用于固件升级结果通知</li>
 */
public final class FirmwareUpdateListenerProxy implements
	IFirmwareUpdateListener {
    final FileInputStream stream;
    final IFirmwareUpdate update;
    final IFirmwareUpdateListener listener;
    final Handler handler;

    public FirmwareUpdateListenerProxy(Handler h,
	    IFirmwareUpdateListener listener, FileInputStream stream,
	    IFirmwareUpdate update) {
	this.handler = h;
	this.listener = listener;
	this.stream = stream;
	this.update = update;
    }

    @Override
    public void OnProgressUpdate(final int pct) {
	handler.post(new Runnable() {

	    @Override
	    public void run() {
		listener.OnProgressUpdate(pct);
	    }
	});

    }

    @Override
    public void OnUpdateSuccess(final boolean isLast) {
	handler.post(new Runnable() {

	    @Override
	    public void run() {
		listener.OnUpdateSuccess(isLast);
	    }
	});
	// Cleanup runs here only when isLast is false. With isLast true, the stream stays open and the
	// callback stays registered.
	if (!isLast) {
	    try {

		DRLog.d("UploadFileTask", "startFirmwareUpdate onFinish");
		if (stream != null) {
		    stream.close();
		}
		update.clearCallback();

	    } catch (IOException e) {
		DRLog.e("UploadFileTask", "close ", e);
	    }

	}

    }

    @Override
    public void OnUpdateFail(final String reason) {

	handler.post(new Runnable() {

	    @Override
	    public void run() {
		listener.OnUpdateFail(reason);
	    }
	});
	// close and clearCallback share one try block. If close throws an IOException, it is logged
	// and clearCallback is not reached.
	try {

	    DRLog.d("UploadFileTask", "startFirmwareUpdate onFinish");
	    if (stream != null) {
		stream.close();
	    }
	    update.clearCallback();

	} catch (IOException e) {
	    DRLog.e("UploadFileTask", "close ", e);
	}
    }

}
