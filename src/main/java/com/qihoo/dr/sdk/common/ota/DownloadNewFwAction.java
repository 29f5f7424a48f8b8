/*
 * Downloads the firmware zip described by an OTA check result on a background thread. The download
 * goes to a ".tmp" path, and the file is then renamed to the final zip name. After that it writes
 * an XML config next to the zip, recording the package's MD5, version, sizes, time, model and
 * description. Download percentages pass straight to the ResultCallback. Success is reported only
 * after the rename and a config write that did not throw. cancel stops the running task and
 * reports success to the control callback. The XML has the FirmwarePackage root element and
 * attributes that FirmwarePackageParser reads back.
 */
package com.qihoo.dr.sdk.common.ota;

import com.qihoo.dr.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.dr.sdk.common.DualNetwork.AbsAction;
import com.qihoo.dr.sdk.common.DualNetwork.IBaseNetService;
import com.qihoo.dr.sdk.common.DualNetwork.IControlCallback;
import com.qihoo.dr.sdk.common.download.DownloadTask;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.FirmwarePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 下载固件
 */
public class DownloadNewFwAction extends AbsAction<OtaCheckFwNewResult, Object, Object> {

    private static final String TAG = "DownloadNewFwAction";
    /**
     * Kept in a field so the listener and saveFwConfigFile can read the server result after
     * doActionProxy has returned.
     */
    private OtaCheckFwNewResult otaCheckFwNewResult;
    /**
     * Kept so cancel can reach the running task. cancel sets it back to null.
     */
    private DownloadTask mFwOtaDownloadTask;

    public DownloadNewFwAction() {
    }

    public DownloadNewFwAction(IBaseNetService netService, OtaCheckFwNewResult parameter) {
        super(netService, parameter);
    }

    @Override
    protected void doActionProxy(OtaCheckFwNewResult parameter, final ResultCallback resultCallback) {
        otaCheckFwNewResult = parameter;

        final String url = otaCheckFwNewResult.result.downUrl;
        // The temp name is the final zip name plus ".tmp". For example, if getFwZipName gives X,
        // bytes are written to X.tmp, and the file appears as X only after onFinished.
        final String tmpPath = FirmwarePathUtil.getFwZipName(otaCheckFwNewResult.result.model, otaCheckFwNewResult.result.projectIdCustom) + ".tmp";
        mFwOtaDownloadTask = new DownloadTask();
        mFwOtaDownloadTask.listener = new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(int percent) {
                DRLog.d(TAG, "OnDownLoadProgress progress = " + percent);
                resultCallback.onProgress(percent);
            }

            @Override
            public void onFinished(DownloadTask downloadTask) {
                DRLog.d(TAG, "OnDownLoadCompleted");
                downloadTask.cancel();

                File tmpFile = new File(tmpPath);
                // The final name is built from the same model and projectIdCustom as tmpPath, so
                // it is tmpPath without the ".tmp" suffix.
                tmpFile.renameTo(new File(FirmwarePathUtil.getFwZipName(otaCheckFwNewResult.result.model, otaCheckFwNewResult.result.projectIdCustom)));

                // saveFwConfigFile wraps every error in a RuntimeException. Catching it here turns
                // a config write error into onFail then onFinish, even though the zip has already
                // been renamed.
                try {
                    saveFwConfigFile();
                } catch (RuntimeException e) {
                    DRLog.e(TAG, "saveFwConfigFile", e);
                    resultCallback.onFail(null);
                    resultCallback.onFinish();
                    return;
                }

                // The success payload is null, matching the Object result class.
                resultCallback.onSuccess(null);
                resultCallback.onFinish();
            }

            @Override
            public void onFailed() {
                DRLog.d(TAG, "OnDownLoadFailed");
                resultCallback.onFail(null);
                resultCallback.onFinish();
            }
        };
        mFwOtaDownloadTask.url = url;
        mFwOtaDownloadTask.expectedMd5 = otaCheckFwNewResult.result.md5;
        mFwOtaDownloadTask.filePath = tmpPath;
        // 启动下载线程
        if (mFwOtaDownloadTask.thread != null) {
            mFwOtaDownloadTask.thread = null;
        }
        mFwOtaDownloadTask.cancelled = false;
        // doActionProxy returns right after the thread starts. The outcome reaches resultCallback
        // only through the listener above.
        mFwOtaDownloadTask.thread = new Thread(mFwOtaDownloadTask.downloadRunnable);
        mFwOtaDownloadTask.thread.start();
    }

    @Override
    public void cancel(IControlCallback controlCallback) {
        super.cancel(controlCallback);
        if (mFwOtaDownloadTask != null) {
            mFwOtaDownloadTask.cancel();
            mFwOtaDownloadTask = null;
        }
        if(controlCallback!=null) {
            try {
                controlCallback.onSucces();
            } catch (Throwable e) {
                DRLog.e(TAG, "cancel", e);
            }
        }
    }

    @Override
    public Class<OtaCheckFwNewResult> getPClass() {
        return OtaCheckFwNewResult.class;
    }

    @Override
    public Class<Object> getRSlass() {
        return Object.class;
    }

    @Override
    public Class<Object> getRFlass() {
        return Object.class;
    }

    /**
     * Copies the server result into a FirmwarePackageInfo and writes it as one FirmwarePackage
     * element whose attributes are the package fields. The output is indented UTF-8 XML at the
     * model's config path. binSize is never set here, so getBinSize writes "". sn is copied but
     * not written as an attribute.
     */
    private void saveFwConfigFile() {
        FirmwarePackageInfo packageInfo = null;
        if (otaCheckFwNewResult != null && otaCheckFwNewResult.result != null) {
            packageInfo = new FirmwarePackageInfo();
            packageInfo.md5 = otaCheckFwNewResult.result.md5;
            packageInfo.version = otaCheckFwNewResult.result.version;
            packageInfo.versionCode = otaCheckFwNewResult.result.versionCode;
            packageInfo.zipSize = otaCheckFwNewResult.result.size;
            packageInfo.time = otaCheckFwNewResult.result.publishTime;
            packageInfo.setModel(otaCheckFwNewResult.result.model);
            packageInfo.packageDesc = otaCheckFwNewResult.result.description;
            packageInfo.sn = otaCheckFwNewResult.result.snCustom;
        }
        String xmlPath = FirmwarePathUtil.getFwXmlName(otaCheckFwNewResult.result.model, otaCheckFwNewResult.result.projectIdCustom);

        try {
            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .newDocument();
            Element element = document.createElement("FirmwarePackage");
            document.appendChild(element);

            element.setAttribute("md5", packageInfo.getMd5());
            element.setAttribute("version", packageInfo.getVersion());
            element.setAttribute("versionCode", packageInfo.getVersionCode());
            element.setAttribute("zipSize", packageInfo.getZipSize());
            element.setAttribute("binSize", packageInfo.getBinSize());
            // time has no null-safe getter like the other fields, so null is mapped to "" here.
            element.setAttribute("time", null == packageInfo.time ? "" : packageInfo.time);
            element.setAttribute("model", packageInfo.getModel());
            element.setAttribute("packageDesc", packageInfo.getPackageDesc());

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(document);
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // FileOutputStream overwrites any existing config at xmlPath.
            PrintWriter pw = new PrintWriter(new FileOutputStream(xmlPath));
            StreamResult result = new StreamResult(pw);
            transformer.transform(source, result);
        } catch (Throwable e) {
            // Every error is logged and rethrown as a RuntimeException, which the onFinished
            // listener catches and reports as a failure.
            DRLog.e("FirmwarePackageInfo", "saveToFile", e);
            throw new RuntimeException(e);
        }
    }
}
