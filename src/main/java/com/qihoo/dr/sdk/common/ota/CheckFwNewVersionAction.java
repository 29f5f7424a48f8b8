/*
 * Asks the OTA service, through DrSdk, whether newer firmware exists for a given model, serial
 * number and current version, and turns the three callback outcomes into one success or failure on
 * the action's ResultCallback. Parameter carries the query and ResultSucces carries the answer.
 * The server's firmware details are filled in only on the new-version path. A null parameter fails
 * at once, without contacting the service. The three get*Class overrides give the AbsAction base
 * the parameter, success and failure types as Class objects.
 */
package com.qihoo.dr.sdk.common.ota;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.ota.OtaHttpClient;
import com.qihoo.dr.pojo.INoProguard;
import com.qihoo.dr.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.dr.sdk.common.DualNetwork.AbsAction;
import com.qihoo.dr.sdk.common.DualNetwork.IBaseNetService;
import com.qihoo.dr.sdk.common.app.SharedHolder;
import com.qihoo.dr.utils.DRLog;

/**
 * 查询固件是否需要升级
 */
public class CheckFwNewVersionAction extends AbsAction<CheckFwNewVersionAction.Parameter, CheckFwNewVersionAction.ResultSucces, Object> {
    private static final String TAG = "CheckFwNewVersionAction";

    public CheckFwNewVersionAction() {
    }

    public CheckFwNewVersionAction(IBaseNetService service, Parameter parameter) {
        super(service, parameter);
        // The serial number is masked in this log line, because Parameter.toString passes it
        // through DRLog.convertSecretLog.
        DRLog.d(TAG,"CheckFwNewVersionAction params = "+ parameter);
    }

    @Override
    protected void doActionProxy(final Parameter parameter, final ResultCallback resultCallback) {
        // A null parameter ends the action the same way as a service failure: onFail with a null
        // payload, then onFinish.
        if (parameter == null) {
            resultCallback.onFail(null);
            resultCallback.onFinish();
            return;
        }
        // The check reports one of three outcomes. Each one reports its result or failure first
        // and then calls onFinish.
        DrSdk.checkFirmwareNewVersion(SharedHolder.getContext(), parameter.model, parameter.sn, parameter.version, new OtaHttpClient.ICheckFwNewVerOtaCallback() {
            @Override
            public void onNewFwVersion(OtaCheckFwNewResult result) {
                DRLog.w(TAG, "checkNewFw onNewFwVersion result = " + result);
                ResultSucces succes = new ResultSucces();
                succes.hasNewVersion = true;
                // currentVersion is set only on this path. On the no-new-version path it stays
                // null, even though a version was sent.
                succes.currentVersion = parameter.version;
                succes.otaCheckFwNewResult = result;
                resultCallback.onSuccess(succes);
                resultCallback.onFinish();
            }

            @Override
            public void onNoNewVersion() {
                DRLog.w(TAG, "checkNewFw onNoNewVersion");
                ResultSucces succes = new ResultSucces();
                succes.hasNewVersion = false;
                // Here both currentVersion and otaCheckFwNewResult stay null, so callers must
                // check hasNewVersion before reading either field.
                resultCallback.onSuccess(succes);
                resultCallback.onFinish();
            }

            @Override
            public void onFailure(Throwable ex) {
                DRLog.e(TAG, "checkNewFw onFailure " + ex);
                // The Throwable is only logged. The callback receives null, so callers cannot tell
                // a network error from any other failure.
                resultCallback.onFail(null);
                resultCallback.onFinish();
            }
        });

    }

    @Override
    public Class<Parameter> getPClass() {
        return Parameter.class;
    }

    @Override
    public Class<ResultSucces> getRSlass() {
        return ResultSucces.class;
    }

    @Override
    public Class<Object> getRFlass() {
        // The failure type is Object because every failure path in this action passes null.
        return Object.class;
    }

    /**
     * The query sent to DrSdk.checkFirmwareNewVersion. Fields are public and may be null. Only the
     * null Parameter itself is rejected.
     */
    public static class Parameter implements INoProguard{
        public String model;
        public String sn;
        public String version;

        public Parameter(String model, String sn, String version) {
            this.model = model;
            this.sn = sn;
            this.version = version;
        }

        @Override
        public String toString() {
            return "Parameter{" +
                    "model='" + model + '\'' +
                    ", sn='" + DRLog.convertSecretLog(sn) + '\'' +
                    ", version='" + version + '\'' +
                    '}';
        }
    }

    /**
     * The success payload. hasNewVersion decides which of the other two fields hold values.
     */
    public static class ResultSucces implements INoProguard {
        public boolean hasNewVersion;//是否有新的固件版本
        public String currentVersion;//当前版本
        public OtaCheckFwNewResult otaCheckFwNewResult;//OTA服务器返回的固件信息, hasNewVersion=false时, 这个字段为null

        @Override
        public String toString() {
            return "ResultSucces{" +
                    "hasNewVersion=" + hasNewVersion +
                    ", currentVersion='" + currentVersion + '\'' +
                    ", otaCheckFwNewResult=" + otaCheckFwNewResult +
                    '}';
        }
    }
}
