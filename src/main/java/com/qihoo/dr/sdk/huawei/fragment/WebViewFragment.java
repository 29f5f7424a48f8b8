/*
 * Shows a web page inside an ActivityWebView host, using the host's title and back views.
 * onCreateView inflates the layout and reads the public intent field through initParams. From the
 * extras, initParams either sets up the WebView and writes Q/T login cookies for listed domains,
 * or sends the URL to an external viewer and may finish the activity. Pages load through loadUrl,
 * which checks the network and then calls loadWithReferer to attach a Referer. PageWebViewClient
 * and ChromeWebClient then track lastUrl, progress, title and the no-network view, posting view
 * changes to the main-thread handler. Set intent before the view is created.
 */
package com.qihoo.dr.sdk.huawei.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.activity.ActivityWebView;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.Network;
import com.qihoo.dr.utils.SysUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：通用Fragment
 */

public class WebViewFragment extends Fragment implements View.OnClickListener {

    // Domains that receive the Q/T login cookies.
    private static Set<String> allowedDomains = new HashSet<String>();

    /**
     * Shared by all instances: getAppCacheDir computes the path once and later calls reuse it.
     */
    private static String appCacheDir;

    static {
        // matchAllowedDomain matches each entry as the exact host or any subdomain of it, and the
        // matched entry becomes the cookie's domain attribute.
        allowedDomains.add("alpha.example");
        allowedDomains.add("beta.example");
        allowedDomains.add("gamma.example");
        allowedDomains.add("delta.example");
    }

    private View reloadView;
    private View noNetworkView;
    private View closeButton;
    private PageCallback callback;
    private TextView titleView;
    private View backButton;

    protected View rootView;
    protected WebView webView;
    ProgressBar progressBar;
    /**
     * Last http(s) URL the WebView navigated to, never the blank asset page; the no-network retry
     * reloads it, and the error handlers compare failing requests against it.
     */
    String lastUrl;
    private String referer;
    private boolean urlLoaded;
    private int mode = 0;
    private boolean needWeixinPay = true;
    /**
     * Used only on Android 4.4.3/4.4.4. It is true after loadWithReferer has loaded the script
     * redirect page, so the next call clears it and loads nothing.
     */
    private boolean redirectPending = false;
    private boolean pageFinished = false;
    /**
     * Local asset page treated as "no real page": it is not recorded in lastUrl, gives no title,
     * and pressing back on it closes the activity.
     */
    private String blankUrl = "file:///android_asset/blank.htm";
    /**
     * Set by initParams when the URL went to an external viewer, so onCreateView skips loading it
     * here.
     */
    private boolean initialized;

    protected String title = "";

    protected String qParam = "";
    protected String tParam = "";
    protected String qid = "";
    protected String url = "";

    protected String usid = "";
    private boolean allowFileAccess = false;

    public Intent intent;
    /**
     * Becomes true once a title from the intent is shown; after that, page titles from
     * onReceivedTitle are stored but not displayed.
     */
    private boolean titleSet;
    /**
     * When non-null, ChromeWebClient passes JavaScript prompts to it instead of the default
     * handling.
     */
    private WebChromeClient webChromeDelegate;
    private boolean supportAll;
    private boolean autoCloseOther = false;
    private boolean forceBrowser = false;

    private boolean hideClose;
    private boolean hideBack;
    private ChromeWebClient chromeClient = new ChromeWebClient();

    /**
     * Bound to the main looper; WebView callbacks post their visibility changes here.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private boolean progressEnabled = true;

    /**
     * Order matters: the layout must be inflated before findView, the title view must be fetched
     * before initParams (which may call showTitle), and initParams must set url before showContent
     * loads it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        DRLog.d("ACCOUNT.WebViewActivity", "onCreateView");
        initialized = false;
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.dr_qihoo_accounts_webview_activity_1, container, false);

        webView = (WebView) findView(R.id.web_view);
        // Title and back views belong to the host activity, not to this fragment's layout, so they
        // are null if the host cannot supply them.
        titleView = getTitleView();
        backButton = getBackView();
        if (hideBack) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setOnClickListener(this);
        }

        if (closeButton != null) {
            if (hideClose) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setOnClickListener(this);
            }
        }

        progressBar = (ProgressBar) findView(R.id.progressBar);

        if (reloadView != null) {
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContent();
                }
            });
        }

        noNetworkView = findView(R.id.no_network);
        // Tapping the no-network screen makes the WebView visible again and retries the last page,
        // falling back to the initial url when nothing was visited yet.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                loadUrl(TextUtils.isEmpty(lastUrl) ?  url : lastUrl);
            }
        });

        // On the external-viewer path initParams sets initialized to true, so showContent below is
        // skipped.
        initParams(intent);
        if (!initialized) {
            showContent();
            initialized = true;
        }

        return rootView;
    }

    /**
     * Always reloads the initial url, not lastUrl.
     */
    protected final void showContent() {
        loadUrl(url);
    }

    /**
     * When the network is up, loads through loadWithReferer and marks urlLoaded. Otherwise it
     * posts a change that shows the no-network view and makes the WebView INVISIBLE, so its layout
     * space is kept. With no WebView nothing loads and urlLoaded stays false.
     */
    private void loadUrl(String targetUrl) {
        DRLog.d("ACCOUNT.WebViewActivity", "loadAssignUrl");
        if (Network.isNetworkOk(getActivity(), DrSdk.wifiPrefixes)) {
            DRLog.d("ACCOUNT.WebViewActivity", "loadAssignUrl isNetworkOK");
            if (webView != null) {
                loadWithReferer(webView, targetUrl);
                urlLoaded = true;
            }
        } else {
            DRLog.d("ACCOUNT.WebViewActivity", "loadAssignUrl showNoNetworkLayout");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noNetworkView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    // Keeps login tokens out of the log.
    private static String maskSecret(String value) {
        // A null or empty value is returned unchanged, so logs still show whether a token was
        // present; any other value prints as three asterisks.
        return TextUtils.isEmpty(value) ? value : "***";
    }

    /**
     * Returns false when there is no intent or the URL was handed to an external viewer. Returns
     * true when the in-app WebView was configured or an exception was caught. onCreateView ignores
     * the result.
     */
    private boolean initParams(Intent intentParam) {
        if (intentParam == null)
            return false;
        try {
            // Missing string extras come back null and overwrite the empty-string defaults of
            // these fields.
            title = intentParam.getStringExtra("title");
            url = intentParam.getStringExtra("url");

            qParam = intentParam.getStringExtra("Q");
            tParam = intentParam.getStringExtra("T");
            qid = intentParam.getStringExtra("qid");
            usid = intentParam.getStringExtra("usid");
            // These two boolean extras default to the fields' current values, so absent keys keep
            // the existing setting.
            allowFileAccess = intentParam.getBooleanExtra("allow_file_access", allowFileAccess);
            autoCloseOther = intentParam.getBooleanExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", autoCloseOther);

            supportAll = intentParam.getBooleanExtra("KEY_SUPPORT_ALL", false);
            forceBrowser = intentParam.getBooleanExtra("KEY_FORCE_BROWSER", false);

            mode = intentParam.getIntExtra("KEY_MODE", 0);
            needWeixinPay = intentParam.getBooleanExtra("KEY_NEED_WEIXIN_PAY", true);

            DRLog.d("ACCOUNT.WebViewActivity", "initParam mQid = " + qid + " mUsid = " + usid
                    + ", class:" + getClass().getName()
                    + " url = " + url + " mMode = " + mode);
            DRLog.d("ACCOUNT.WebViewActivity", "initParam mQ = " + maskSecret(qParam) + " mT = " + maskSecret(tParam));

            if (!TextUtils.isEmpty(title)) {
                showTitle(title);
                titleSet = true;
            }

            // On KitKat this single exact URL always goes to the external browser.
            boolean kitkat448360ver = Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                    && url != null
                    && url.equals("https://shop.example/service/shops?id=300006615"
                    + "&ApiKey=YOUR_API_KEY&ApiST=1510823122"
                    + "&ApiSign=YOUR_API_SIGNATURE");
            if (kitkat448360ver) {
                forceBrowser = true;
            }

            // The page stays in-app when it is not forced out and any of these holds: auto-close
            // is off, supportAll is set, or isTrustedHost accepts the url. For example, with
            // auto-close on, supportAll off and an unlisted host, control falls through to the
            // external viewer and the activity then finishes.
            if (!forceBrowser) {
                if (!autoCloseOther || supportAll || isTrustedHost(url)) {
                    String targetUrl = url;
                    String Q = qParam;
                    String T = tParam;
                    webView.requestFocusFromTouch();
                    WebSettings settings = webView.getSettings();
                    settings.setDomStorageEnabled(true);
                    // App cache limit of 8 * 1024 * 1024 = 8,388,608 bytes.
                    settings.setAppCacheMaxSize(8 * 1024 * 1024);
                    String cacheDirPath = getAppCacheDir(getActivity());
                    if (cacheDirPath != null) {
                        settings.setAppCachePath(cacheDirPath);
                    }
                    settings.setAllowFileAccess(allowFileAccess);
                    settings.setAppCacheEnabled(true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later, http resources may load inside https pages.
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setSavePassword(false);

                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    // LOAD_NO_CACHE sends page loads to the network instead of the HTTP cache.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.getSettings().setDefaultTextEncodingName("utf-8");
                    webView.setWebViewClient(new PageWebViewClient());
                    webView.getSettings().setGeolocationEnabled(true);
                    // Keeps WebView's default agent string and appends the app version plus an SDK
                    // marker.
                    webView.getSettings().setUserAgentString(
                            webView.getSettings().getUserAgentString()
                                    + " carDVRAppVer/" + SysUtil.GetCurAppVer(getContext()) + "  ExampleDashcamSdk");

                    webView.getSettings().setTextZoom(100);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLayoutAlgorithm(
                            WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    // Scale and the zero colour plus zero background alpha make the WebView
                    // transparent over the host layout.
                    webView.setInitialScale(100);
                    webView.setBackgroundColor(0);
                    webView.getBackground().setAlpha(0);
                    webView.setWebChromeClient(chromeClient);

                    DRLog.d("ACCOUNT.WebViewActivity", "setQTCookie url = " + targetUrl);
                    DRLog.d("ACCOUNT.WebViewActivity", "setQTCookie Q = " + maskSecret(Q) + " T = " + maskSecret(T));
                    try {
                        // Cookies are written only for hosts under an allowedDomains entry; any
                        // other host returns true with the WebView configured but no cookies set.
                        String domain = matchAllowedDomain(targetUrl);
                        DRLog.d("ACCOUNT.WebViewActivity", "setQTCookie domain = " + domain);
                        if (TextUtils.isEmpty(domain)) {
                            return true;
                        }
                        // Missing tokens become empty, so the cookies are still written as bare
                        // "T=" and "Q=".
                        Q = Q != null ? Q : "";
                        T = T != null ? T : "";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptCookie(true);
                            // Third-party cookies are accepted for this WebView only.
                            cookieManager.setAcceptThirdPartyCookies(webView, true);
                            // With T = "abc" and matched entry D this builds
                            // "T=abc;path=/;domain=D; httponly". The Q cookie below has the same
                            // form without httponly.
                            String Tcookie = "T=" + T + ";path=/;domain=" + domain + "; httponly";
                            String Qcookie = "Q=" + Q + ";path=/;domain=" + domain;
                            cookieManager.setCookie(targetUrl, Tcookie);
                            cookieManager.setCookie(targetUrl, Qcookie);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                CookieSyncManager.getInstance().sync();
                            } else {
                                // Cookies are written out here, before showContent starts the
                                // first request.
                                CookieManager.getInstance().flush();
                            }
                            String cookie = cookieManager.getCookie(targetUrl);
                            DRLog.d("ACCOUNT.WebViewActivity", "setQTCookie finish cookie = " + maskSecret(cookie));
                        } else {
                            // Before Lollipop, CookieSyncManager has to be created before
                            // CookieManager is used.
                            CookieSyncManager.createInstance(getActivity());
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptCookie(true);
                            String Tcookie = "T=" + T + ";path=/;domain=" + domain + "; httponly";
                            String Qcookie = "Q=" + Q + ";path=/;domain=" + domain;
                            cookieManager.setCookie(targetUrl, Tcookie);
                            cookieManager.setCookie(targetUrl, Qcookie);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                CookieSyncManager.getInstance().sync();
                            } else {
                                CookieManager.getInstance().flush();
                            }
                            String cookie = cookieManager.getCookie(targetUrl);
                            DRLog.d("ACCOUNT.WebViewActivity", "setQTCookie finish cookie = " + maskSecret(cookie));
                        }
                    } catch (Throwable e) {
                        DRLog.e("ACCOUNT.WebViewActivity", "setQTCookie", e);
                    }
                    return true;
                }
            }

            // External path: the local url shadows the field, and ACTION_VIEW runs with NEW_TASK.
            // If no app can handle it, the ActivityNotFoundException is swallowed.
            Context mActivity = getActivity();
            String url = this.url;
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e){}

            // The host activity closes when the browser was forced or auto-close was requested;
            // otherwise it stays open with an unloaded WebView.
            if (forceBrowser || autoCloseOther) {
                getActivity().finish();
            }
            initialized = true;
            return false;
        } catch (Throwable e) {
            DRLog.e("ACCOUNT.WebViewActivity", "initParam", e);
            return true;
        }
    }

    private static boolean isTrustedHost(String url) {
        if (null == url
                || url.contains("-.")
                || url.contains(".-")) {
            return false;
        }

        try
        {
            Pattern patten = Pattern.compile("[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+");
            Matcher matcher = patten.matcher(url);
            if (!matcher.find() || matcher.groupCount() > 1) {
                return false;
            }

            String host = matcher.group(0);
            if (null == host) {
                return false;
            }

            return    host.endsWith(".alpha.example")
                    || host.endsWith(".search.example")
                    || host.endsWith(".beta.example")
                    || host.endsWith(".wallet.example")
                    || host.endsWith(".epsilon.example")
                    || host.endsWith(".zeta.example")
                    || host.endsWith("eta.example")
                    || host.endsWith("theta.example")
                    || host.endsWith(".gamma.example")
                    || host.endsWith(".epsilon.example")
                    || host.endsWith("account.iota.example");
        } catch (Exception e) {
            // Ignore if failed to parse the url.
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. With history it goes back, unless the current page is
        // empty, the initial url or the blank page, in which case the activity finishes; without
        // history it finishes at once.
        if (v.getId() == R.id.dr_btnBack) {
            if (webView.canGoBack()) {
                if(TextUtils.isEmpty(webView.getUrl())
                        || webView.getUrl().equals(url)
                        || webView.getUrl().equals(blankUrl)) {
                    getActivity().finish();
                } else {
                    webView.goBack();
                }
            }
            else {
                getActivity().finish();
            }
        }

    }

    /**
     * The WebView is stopped and detached from its parent before destroy() and before the
     * fragment's own teardown.
     */
    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    public final class ChromeWebClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, final int progress) {
            super.onProgressChanged(view, progress);
            DRLog.d("ACCOUNT.WebViewActivity", "onProgress progress = " + progress);

            if (progressBar != null) {
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress >= 100) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                });
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            // A set delegate fully replaces the default prompt handling, including its return
            // value.
            if (webChromeDelegate != null) {
                return  webChromeDelegate.onJsPrompt(view, url, message, defaultValue, result);
            }

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            DRLog.d("ACCOUNT.WebViewActivity", "onReceivedTitle title = " + title);
            if (view != null) {
                DRLog.d("ACCOUNT.WebViewActivity", "onReceivedTitle title = " + title
                        + " url = " + view.getUrl());
                // Titles are ignored while the WebView has no URL or shows the blank asset page.
                if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals(blankUrl)) {
                    setTitle(title);
                }
            }
        }
    }

    private View findView(int id) {
        View res = rootView.findViewById(id);
        return res;
    }

    /**
     * The field is always updated, but the displayed text changes only when no intent title locked
     * it. The posted runnable checks titleSet when it runs, not when it is posted.
     */
    public final void setTitle(final String title) {
        this.title = title;
        titleView.post(new Runnable() {
            @Override
            public void run() {
                if (!titleSet) {
                    showTitle(title);
                }
            }
        });
    }

    private void showTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Checks if the url is in a whitelist and returns the allowed domain.
     */
    private static String matchAllowedDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String host = Uri.parse(url).getHost();
            DRLog.d("ACCOUNT.WebViewActivity", "checkHost host = " + host);
            for (String domain : allowedDomains) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return domain;
                }
            }
        } catch (Throwable t) {
            DRLog.e("ACCOUNT.WebViewActivity", "checkHost", t);
        }
        return null;
    }

    private static String getReferer(String url) {
        String referer = url;
        URL urlObj = null;
        try {
            urlObj = new URL(url);
            referer = urlObj.getHost();
            referer = urlObj.getProtocol() + "://" + referer;
            DRLog.d("ACCOUNT.WebViewActivity", "doLoadUrl url = " + url);
            DRLog.d("ACCOUNT.WebViewActivity", "doLoadUrl host = " + referer);
        } catch (Throwable e) {
            DRLog.e("ACCOUNT.WebViewActivity", "getReferer", e);
        }

        return referer;
    }

    private boolean loadWithReferer(WebView webView2, String url) {
        boolean done = true;

        if (TextUtils.isEmpty(referer)) {
            referer = getReferer(url);
        }

        if (isLegacyKitKat()) {
            if (redirectPending) {
                done = false;
                redirectPending = false;
            } else {
                // Escape the url so it cannot break out of the script string.
                String scriptUrl = url == null ? null : url.replace("\\", "\\\\")
                        .replace("\"", "\\\"").replace("<", "\\x3c");
                webView2.loadDataWithBaseURL(referer, "<script>window.location.href=\""
                        + scriptUrl + "\";</script>", "text/html", "utf-8", null);
                redirectPending = true;
            }
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", referer);
            DRLog.d("ACCOUNT.WebViewActivity", "doLoadUrl extraHeaders url = " + url);
            DRLog.d("ACCOUNT.WebViewActivity", "doLoadUrl extraHeaders mReferer = "
                    + referer);
            webView2.loadUrl(url, extraHeaders);
        }

        String nextReferrer = getReferer(url);
        if (!TextUtils.isEmpty(nextReferrer) && !nextReferrer.contains("wx.tenpay.com")) {
            referer = nextReferrer;
        }

        return done;
    }

    public final class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DRLog.d("ACCOUNT.WebViewActivity", "shouldOverrideUrlLoading url = " + url + " User Agent:" + webView.getSettings().getUserAgentString());
            if (!url.startsWith("http") && !url.startsWith("https")) {
                SysUtil.startActionView(getContext(), url);
                return true;
            }

            if (!url.equals(blankUrl)) {
                lastUrl = url;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            DRLog.d("ACCOUNT.WebViewActivity", "onPageStarted url = " + url);
            // pageFinished goes false at each start and true in onPageFinished.
            pageFinished = false;
            super.onPageStarted(view, url, favicon);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A real page starting hides any no-network screen left from an earlier
                    // failure.
                    if (!blankUrl.equals(url)) {
                        noNetworkView.setVisibility(View.GONE);
                        if (callback != null) {
                            PageCallback currentCallback = callback;
                        }
                    }
                }
            });

        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            DRLog.d("ACCOUNT.WebViewActivity", "onPageFinished url = " + url);
            pageFinished = true;
            super.onPageFinished(view, url);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!blankUrl.equals(url)) {
                        if (callback != null) {
                            PageCallback currentCallback = callback;
                        }
                    }
                }
            });

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DRLog.d("ACCOUNT.WebViewActivity", "onPageFinished error = " + error);
            } else {
                DRLog.d("ACCOUNT.WebViewActivity", "onPageFinished error = " + error.getDescription().toString() + ", " + error.getErrorCode() + ", url:" + request.getUrl());
            }
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!(TextUtils.equals(request.getUrl().toString(), url) ||
                        (!TextUtils.isEmpty(lastUrl) && TextUtils.equals(request.getUrl().toString(), lastUrl)))) {
                    DRLog.d("ACCOUNT.WebViewActivity", "onReceivedError not nee showNoNetworkLayout");
                    return;
                }

                DRLog.d("ACCOUNT.WebViewActivity", "onReceivedError need showNoNetworkLayout");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        if (callback != null) {
                            PageCallback currentCallback = callback;
                        }
                    }
                });

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        if (callback != null) {
                            PageCallback currentCallback = callback;
                        }
                    }
                });
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            DRLog.d("ACCOUNT.WebViewActivity", "onScaleChanged oldScale = " + oldScale + " newScale = " + newScale);
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            DRLog.d("ACCOUNT.WebViewActivity", "onPageFinished errorResponse = " + errorResponse);
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (errorResponse.getStatusCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                        && request != null
                        && request.getUrl() != null
                        && (TextUtils.equals(request.getUrl().toString(), url) ||
                        (!TextUtils.isEmpty(lastUrl) && TextUtils.equals(request.getUrl().toString(), lastUrl)))) {
                    DRLog.d("ACCOUNT.WebViewActivity", "onPageFinished errorResponse status code= " + errorResponse.getStatusCode() + ", mimetype:" + errorResponse.getMimeType() + ", url:" + request.getUrl());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            noNetworkView.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }

    }

    /**
     * Returns true only when the key was consumed by going back within the WebView. Unlike onClick
     * it never finishes the activity; on false the caller handles the key.
     */
    public final boolean handleBackKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (!TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().equals(url) && !webView.getUrl().equals(blankUrl)) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Marker type with no methods; the page callbacks above only read it into a local.
     */
    public interface PageCallback {
    }

    /**
     * Uses the app-private directory that Context.getDir creates for the name "cache", cached in
     * the static field after the first success. Any failure, including a null context, is logged
     * and gives null, and then no cache path is set.
     */
    private static String getAppCacheDir(Context context) {
        DRLog.d("ACCOUNT.WebViewActivity", "getAppCacheDir appCacheDir = " + appCacheDir);
        try {
            if (appCacheDir == null) {
                appCacheDir = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                        .getPath();
            }
            return appCacheDir;
        } catch (Throwable e) {
            DRLog.e("ACCOUNT.WebViewActivity", "getAppCacheDir", e);
        }
        return null;
    }


    /**
     * Matches only these two exact release strings, not KitKat in general.
     */
    private static boolean isLegacyKitKat() {
        return "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE);
    }

    @Override
    public final void onResume() {
        DRLog.d("ACCOUNT.WebViewActivity", "onResume");
        super.onResume();
        // The WebView resumes after the fragment does, and pauses below before the fragment does.
        webView.onResume();
    }

    @Override
    public final void onPause() {
        DRLog.d("ACCOUNT.WebViewActivity", "onPause");
        webView.onPause();
        super.onPause();
    }

    /**
     * If the host is not an ActivityWebView, getWebActivity yields null, the field access throws,
     * and that is caught here, so null is returned.
     */
    private TextView getTitleView() {
        try {
            return getWebActivity().titleView;
        } catch (Throwable t) {
            DRLog.e("ACCOUNT.WebViewActivity", "getTitleView", t);
        }
        return null;
    }

    private ActivityWebView getWebActivity() {
        try {
            // A failed cast is caught, logged, and returned as null.
            return (ActivityWebView) getActivity();
        } catch (Throwable t) {
            DRLog.e("ACCOUNT.WebViewActivity", "getActivityOk", t);
        }
        return null;
    }

    private View getBackView() {
        try {
            // Same fallback as getTitleView: null when the host activity is missing or of another
            // type.
            return getWebActivity().backButtonView;
        } catch (Throwable t) {
            DRLog.e("ACCOUNT.WebViewActivity", "getBackView", t);
        }
        return null;
    }
}
