/*
 * Base for a request that a client sends to a bound network service and that the service runs
 * again in its own process. On the client, sendAction2Service passes this class's name, a provider
 * stub that serves the parameter as JSON, and a callback stub. The service creates a fresh
 * instance of the same class through the no-argument constructor and calls doAction, which parses
 * the JSON into P and runs doActionProxy. Results travel back as JSON through the callback stub.
 * They are parsed into RS or RF and reach the proxy set with setActionCallbackProxy on the main
 * thread.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.dr.sdk.common.json.GsonHelper;
import com.qihoo.dr.utils.DRLog;

public abstract class AbsAction<P, RS, RF> implements IAction, IController {
    private static final String TAG = "AbsAction";
    /**
     * Token returned by executeAction. Only sendAction2Service sets it, so sendCancel2Service must
     * come after that call; an instance that only runs doAction keeps its default of 0.
     */
    private int mActionToken;
    /**
     * Receives the parsed results on the main thread; while it is null, events from the service
     * are dropped.
     */
    private ResultCallback<RS, RF> mActionCallbackProxy;
    private Handler mHandlerUI;
    private P mParameter;
    private IBaseNetService mServiceBinder;

    /**
     * Needed by the service, which creates actions by class name with newInstance; such an
     * instance has no binder and no parameter.
     */
    public AbsAction() {
    }

    /**
     * Client-side constructor: the binder carries the action to the service, and the parameter is
     * serialized only when the service asks the provider for it.
     */
    public AbsAction(IBaseNetService serviceBinder, P parameter) {
        mServiceBinder = serviceBinder;
        mParameter = parameter;
    }

    private P pFromJson(String json) {
        return GsonHelper.fromJson(json, getPClass());
    }

    private RS rsFromJson(String json) {
        return GsonHelper.fromJson(json, getRSlass());
    }

    private RF rfFromJson(String json) {
        return GsonHelper.fromJson(json, getRFlass());
    }

    /**
     * Blocking binder call; the returned token identifies this run for later control calls and is
     * 0 when the service could not start it.
     */
    public void sendAction2Service() throws RemoteException {
        mActionToken = mServiceBinder.executeAction(getClass().getName(),
                getParamsProvider(), getServiceActionCallback());
    }

    /**
     * Does the real work with the parsed parameter, which is null when the JSON was empty, and
     * reports through callback, which turns each result into JSON for the remote side.
     */
    protected abstract void doActionProxy(P param, ResultCallback callback);

    /**
     * Classes GsonHelper uses to parse the parameter, the success JSON and the failure JSON.
     */
    protected abstract Class<P> getPClass();

    protected abstract Class<RS> getRSlass();

    protected abstract Class<RF> getRFlass();

    @Override
    public void doAction(String paramStr, final IActionCallback callback) {
        // Each result is serialized with GsonHelper and forwarded; anything thrown by the remote
        // callback is logged and swallowed, so it never reaches doActionProxy.
        try {
            doActionProxy(TextUtils.isEmpty(paramStr) ? null : pFromJson(paramStr),
                    new ResultCallback<RS, RF>() {
                        public final void onProgress(float progress) {
                            try {
                                if (callback != null) {
                                    callback.onProgress(progress);
                                }
                            } catch (Throwable t) {
                                DRLog.e(TAG, "doAction onProgress", t);
                            }
                        }

                        public final void onSuccess(RS result) {
                            try {
                                if (callback != null) {
                                    callback.onSuccess(GsonHelper.toJson(result));
                                }
                            } catch (Throwable t) {
                                DRLog.e(TAG, "doAction onSuccess", t);
                            }
                        }

                        public final void onFail(RF result) {
                            try {
                                if (callback != null) {
                                    callback.onFail(GsonHelper.toJson(result));
                                }
                            } catch (Throwable t) {
                                DRLog.e(TAG, "doAction onFaild", t);
                            }
                        }

                        public final void onFinish() {
                            try {
                                if (callback != null) {
                                    // Sends this instance's token, but the service's wrapper
                                    // removes the action by the token it captured at start.
                                    callback.onFinish(mActionToken);
                                }
                            } catch (Throwable t) {
                                DRLog.e(TAG, "doAction onFinish", t);
                            }
                        }
                    });
        } catch (Throwable t) {
            DRLog.e(TAG, "doAction", t);
            // Reports the failure with a null body and then finishes, so a caller waiting for
            // onFinish still gets it when parsing or doActionProxy threw.
            try {
                if (callback != null) {
                    callback.onFail(null);
                    callback.onFinish(mActionToken);
                }
            } catch (Throwable t2) {
                DRLog.e(TAG, "doAction onFail", t2);
            }
        }
    }

    public void setActionCallbackProxy(ResultCallback<RS, RF> callback) {
        mActionCallbackProxy = callback;
    }

    /**
     * Served to the service over binder; the parameter is serialized when the service calls
     * getParams, not when the action is built.
     */
    private IParamsProvider.Stub mParamsProvider = new IParamsProvider.Stub() {
        @Override
        public String getParams() {
            return GsonHelper.toJson(mParameter);
        }
    };

    public IParamsProvider.Stub getParamsProvider() {
        return mParamsProvider;
    }

    /**
     * Events are posted to the main thread before parsing and delivery; the main looper runs posts
     * in the order they are made, so progress, result and finish keep their arrival order.
     */
    private IActionCallback.Stub mServiceActionCallback = new IActionCallback.Stub() {

        @Override
        public void onProgress(final float value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActionCallbackProxy != null) {
                        mActionCallbackProxy.onProgress(value);
                    }
                }
            });
        }

        @Override
        public void onSuccess(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActionCallbackProxy != null) {
                        if (TextUtils.isEmpty(json)) {
                            // an empty result is handed on as it came
                            mActionCallbackProxy.onSuccess((RS) json);
                        } else {
                            RS result = rsFromJson(json);
                            mActionCallbackProxy.onSuccess(result);
                        }
                    }
                }
            });
        }

        @Override
        public void onFail(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActionCallbackProxy != null) {
                        if (TextUtils.isEmpty(json)) {
                            // an empty result is handed on as it came
                            mActionCallbackProxy.onFail((RF) json);
                        } else {
                            RF result = rfFromJson(json);
                            mActionCallbackProxy.onFail(result);
                        }
                    }
                }
            });
        }

        @Override
        public void onFinish(final int token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActionCallbackProxy != null) {
                        mActionCallbackProxy.onFinish();
                    }
                }
            });
        }

    };

    public IActionCallback.Stub getServiceActionCallback() {
        return mServiceActionCallback;
    }

    /**
     * Creates the main-looper Handler on first use and always posts, even on the main thread, so
     * delivery never runs inside the caller's stack.
     */
    protected void runOnUiThread(Runnable r) {
        if (mHandlerUI == null) {
            mHandlerUI = new Handler(Looper.getMainLooper());
        }
        mHandlerUI.post(r);
    }

    /**
     * The service calls cancel on the instance stored under mActionToken, so this depends on
     * sendAction2Service having set the token.
     */
    public void sendCancel2Service(IControlCallback.Stub callback) throws RemoteException {
        mServiceBinder.sendControl(mActionToken, getClass().getName(), "cancel", callback);
    }

    @Override
    public void cancel(IControlCallback callback) {
    }

    /**
     * Used on both sides: doActionProxy reports through it in the service, and
     * setActionCallbackProxy receives parsed results on the client.
     */
    public interface ResultCallback<RS, RF> {

        void onFinish();

        void onProgress(float progress);

        void onSuccess(RS result);

        void onFail(RF error);
    }
}
