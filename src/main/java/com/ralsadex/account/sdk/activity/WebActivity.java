/*
 * Shows the account web flow for a calling app: onCreate reads the request from the launching
 * intent, and createWebView builds a ProgressWebView, configures it and loads the URL that
 * UrlBuilder makes from those values. The page talks back through JSInterface, registered as
 * "androidaccountsdk", whose callbacks run on the bridge thread and mostly hand off to
 * JsInterfaceHelper to set the result and finish. The page writes popupShowing and
 * transferredUsername through the bridge, and onBackPressed reads them to choose between closing a
 * popup, returning a result, reloading the start page, going back in history or cancelling.
 * onPause and onResume pause and resume the WebView through reflection, and onDestroy detaches and
 * destroys it.
 */
package com.ralsadex.account.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsadex.account.sdk.Log2;
import com.ralsadex.account.sdk.UrlBuilder;
import com.ralsadex.account.sdk.util.WebViewHelper;
import com.ralsadex.account.sdkapi.Setting;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends Activity {

    private static final String TAG = "WebActivity";

    /**
     * Null until createWebView runs and again after onDestroy.
     */
    WebView webView = null;
    boolean popupShowing = false;

    String packageName = null, appId = null;
    /**
     * Chooses which flow the start URL opens, and which helper callbacks and back-press pages
     * return a result.
     */
    int webAction;
    int bindType = -1;
    String authType = "AUTH";
    String accessToken;
    String username;
    int accountType;
    String transferredUsername;

    private long showWhichThirdLogin;
    private int h5TitleHeight;
    private String h5TitleColor;
    private String redirectUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which createWebView calls later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 初始化sdk设置
        Setting.sdkInitialize(getApplicationContext());

        Intent intent = getIntent();
        if (null != intent) {
            // Defaults for absent extras are WEB_ACTION 0, BIND_TYPE -1, ACCOUNT_TYPE 1,
            // showWhichThirdLogin Long.MAX_VALUE and H5TITLE_HEIGHT 0, and string extras stay
            // null. With no intent at all, the field initialisers apply instead, so accountType
            // and showWhichThirdLogin stay 0.
            webAction = intent.getIntExtra("WEB_ACTION", 0);
            bindType = intent.getIntExtra("BIND_TYPE", -1);
            // AUTH_TYPE replaces the "AUTH" default only when the extra is present. A present but
            // null value leaves authType null, which getAuthType reports as "".
            authType = intent.hasExtra("AUTH_TYPE") ? intent.getStringExtra("AUTH_TYPE") : authType;
            accessToken = intent.getStringExtra("com.ralsadex.TokenCachingStrategy.Token");
            appId = intent.getStringExtra("APP_ID");
            packageName = intent.getStringExtra("PACKAGE_NAME");
            username = intent.getStringExtra("USERNAME");
            accountType = intent.getIntExtra("ACCOUNT_TYPE", 1);
            showWhichThirdLogin = intent.getLongExtra("showWhichThirdLogin", Long.MAX_VALUE);
            h5TitleHeight = intent.getIntExtra("H5TITLE_HEIGHT", 0);
            h5TitleColor = intent.getStringExtra("H5TITLE_COLOR");
            redirectUri = intent.getStringExtra("REDIRECT_URI");
        }
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so page inputs
        // stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        createWebView();
    }

    /**
     * The view is created and set as content, then configureSettings runs before initWebView, so
     * JavaScript and storage settings are in place when the first URL loads.
     */
    final void createWebView() {
        webView = new ProgressWebView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        try {
            // This reflective call replaces the LAYER_TYPE_NONE set above with a software layer.
            // Any Throwable is logged, and creation continues with the earlier layer type.
            Method setLayerType = WebView.class.getMethod("setLayerType", int.class, Paint.class);
            setLayerType.setAccessible(true);
            setLayerType.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);// 取消硬件加速
        } catch (Throwable e) {
            Log2.error(TAG, e);
        }
        setContentView(webView);

        configureSettings();
        initWebView();
    }

    private void initWebView() {
        webView.setWebViewClient(new WebActivityClient(this));

        WebViewHelper.removeUnsafeJavascriptInterfaces(webView);
        // The bridge name must match the one releaseWebView removes.
        WebViewHelper.addJavascriptInterfaceCompat(webView, new JSInterface(this), "androidaccountsdk");

        // onBackPressed rebuilds the URL from this same argument list when a flow restarts, so the
        // reloaded page matches this first load.
        Log2.debug(TAG, UrlBuilder.buildUrl(webAction, bindType, authType, accessToken, username, accountType, showWhichThirdLogin, h5TitleHeight, h5TitleColor, redirectUri, appId));
        webView.loadUrl(UrlBuilder.buildUrl(webAction, bindType, authType, accessToken, username, accountType, showWhichThirdLogin, h5TitleHeight, h5TitleColor, redirectUri, appId));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings ws = webView.getSettings();
        // JavaScript must be on for the bridge added in initWebView to be reachable.
        ws.setJavaScriptEnabled(true);
        ws.setSaveFormData(true);// 保存表单数据
        ws.setSavePassword(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);// 允许缩放
        try {
            // A missing setNavDump method or a failed call is logged, and the remaining settings
            // are still applied.
            Method setNavDump = WebSettings.class.getMethod("setNavDump", boolean.class);
            setNavDump.setAccessible(true);//关闭Dump模式
            setNavDump.invoke(ws, false);
        } catch (Throwable e) {
            Log2.error(TAG, e);
        }
        // 开启dom存储功能
        ws.setDomStorageEnabled(true);
        // 开启缓存空间
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
        //设置缓存路径
        String appCachPath = getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCachPath);
        //设置允许构造一个任意的file:...URL来访问文件系统
        ws.setAllowFileAccess(true);
        // 开启缓存空间
        ws.setAppCacheEnabled(true);

        // The sync manager is created before CookieManager is used, and every cookie is cleared,
        // so the page starts without cookies from an earlier session.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        webView.setOnKeyListener(new BackKeyListener(this));
    }

    /**
     * Decides what back does from the current URL: no URL cancels, and an open popup is closed by
     * a script click on #close_bg, which also clears the flag. Otherwise the page file name picks
     * the action below.
     */
    @Override
    public void onBackPressed() {
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            WebActivity.this.setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (popupShowing) {
            webView.loadUrl("javascript:$(\"#close_bg\").trigger('click')");
            popupShowing = false;
            return;
        }

        // Takes the first run of word characters followed by any character and "html". For
        // example, ".../h5/login.html?x=1" gives "login.html"; with no match, page stays null and
        // only the history check below applies.
        Pattern r = Pattern.compile("\\w+.html");
        Matcher m = r.matcher(url);
        String page = null;
        if (m.find()) {
            page = m.group(0);
        }
        if (null != page) {
            // && binds tighter than ||, so login.html and authorize.html cancel for every
            // webAction, while reg, forgot, verify_active and active cancel only for webAction 1,
            // 2, 3 and 4.
            if ("login.html".equals(page) || "authorize.html".equals(page) || "reg.html".equals(page) && webAction == 1
                    || "forgot.html".equals(page) && webAction == 2 || "verify_active.html".equals(page) && webAction == 3
                    || "active.html".equals(page) && webAction == 4) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // With webAction 2, these pages return RESULT_OK with the launching intent's extras
            // plus USERNAME from transferredUsername, which is null if the page never called
            // transferUsername. Any other webAction reloads the start URL.
            if ("success.html".equals(page) || "reset.html".equals(page)) {
                if (webAction == 2) {
                    Intent results = new Intent();
                    Intent caller = getIntent();
                    if (null != caller) {
                        results.replaceExtras(caller);
                    }
                    results.putExtra("USERNAME", transferredUsername);
                    setResult(RESULT_OK, results);
                    finish();
                } else {
                    webView.loadUrl(UrlBuilder.buildUrl(webAction, bindType, authType, accessToken, username, accountType, showWhichThirdLogin, h5TitleHeight, h5TitleColor, redirectUri, appId));
                }
                return;
            }

            // webAction 1 returns the same kind of result as above, webAction 0 reloads the start
            // URL, and any other value falls through to history navigation.
            if ("verify_id.html".equals(page) || "verify_email_mobile.html".equals(page) || "congratulation.html".equals(page)) {
                if (webAction == 1) {
                    Intent results = new Intent();
                    Intent caller = getIntent();
                    if (null != caller) {
                        results.replaceExtras(caller);
                    }
                    results.putExtra("USERNAME", transferredUsername);
                    setResult(RESULT_OK, results);
                    finish();
                    return;
                } else if (webAction == 0) {
                    webView.loadUrl(UrlBuilder.buildUrl(webAction, bindType, authType, accessToken, username, accountType, showWhichThirdLogin, h5TitleHeight, h5TitleColor, redirectUri, appId));
                    return;
                }
            }
        }

        // Steps back only while history exists and the page is still under UrlBuilder's base URL;
        // otherwise the activity is cancelled.
        if (webView.canGoBack() && url.startsWith(UrlBuilder.getBaseUrl())) {
            webView.goBack();
            return;
        }
        WebActivity.this.setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Detaches the chrome client and the bridge, clears history and cache, and stops loading, but
     * leaves the view alive. removeJavascriptInterface is guarded because it exists only from API
     * 11.
     */
    final void releaseWebView() {
        if (null != webView) {
            webView.setWebChromeClient(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("androidaccountsdk");
            }
            webView.clearHistory();
            webView.clearCache(true);
            webView.stopLoading();
        }
    }

    /**
     * True only after onPause has paused the WebView, so onResume resumes it only after a matching
     * pause. onDestroy resets it.
     */
    private boolean resumePending = false;

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause are called reflectively; a failure is logged and the
        // activity lifecycle continues.
        try {
            if (resumePending) {
                if (null != webView) {
                    WebView.class.getMethod("onResume").invoke(webView, (Object[]) null);
                }
                resumePending = false;
            }
        } catch (Exception e) {
            Log2.error(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (null != webView) {
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                resumePending = true;
            }
        } catch (Exception e) {
            Log2.error(TAG, e);
        }
    }

    // 在UI线程中调用父类的finish()
    @Override
    public void finish() {
        // JsInterfaceHelper calls finish from the bridge thread, so the real finish is posted.
        // When the call is already on the UI thread, runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebActivity.super.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //release webview
        if (null != webView) {
            // The view is removed from its parent before destroy, so the window no longer holds
            // it. webView is then nulled, which the null checks in onPause, onResume and
            // releaseWebView rely on.
            webView.setVisibility(View.GONE);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        resumePending = false;
    }

    /**
     * Bridge object the page calls as androidaccountsdk. Its methods run on the WebView's
     * JavaScript thread, so the ones that touch the view or finish go through UI-thread posts.
     * Most string getters map null to "", but get3rdAppId's appId + "" gives "null" when no APP_ID
     * was passed.
     */
    static final class JSInterface {

        private static final String TAG = "JSInterface";
        final WebActivity activity;
        JsInterfaceHelper helper;

        JSInterface(WebActivity activity) {
            this.activity = activity;
            this.helper = new JsInterfaceHelper();
        }

        @JavascriptInterface
        public String get3rdAppId() {
            Log2.debug(TAG, "get3rdAppId()");
            return activity.appId + "";
        }

        @JavascriptInterface
        public String get3rdAppName() {
            Log2.debug(TAG, "get3rdAppName()");
            return helper.getAppName(activity, activity.packageName);
        }

        @JavascriptInterface
        public String get3rdAppIconPath() {
            Log2.debug(TAG, "get3rdAppIconPath()");
            return helper.getAppIconPath(activity, activity.packageName);
        }

        @JavascriptInterface
        public String get3rdVersion() {
            Log2.debug(TAG, "get3rdVersion()");
            return helper.getAppVersion(activity, activity.packageName);
        }

        @JavascriptInterface
        public String getLocale() {
            Log2.debug(TAG, "getLocale()");
            return helper.getLocale();
        }

        @JavascriptInterface
        public void onBack() {
            Log2.debug(TAG, "onBack()");
            helper.onBack(activity);
        }

        @Deprecated
        @JavascriptInterface
        public void onSuccess(String token, String username) {
            Log2.debug(TAG, "onSuccess username = %s", username);
            // Forwards to the helper, which only logs a warning.
            helper.onSuccess(activity, token, username);
        }

        /**
         * 新授权方式的onSuccess
         *
         */
        @JavascriptInterface
        public void onSuccess4Auth(String userJsonInfo) {
            Log2.debug(TAG, "onSuccess4Auth()");

            helper.onSuccess4Auth(activity, userJsonInfo);
        }

        @JavascriptInterface
        public boolean isNetworkConnected() {
            Log2.debug(TAG, "isNetworkConnected()");
            return helper.isNetworkConnected(activity);
        }

        @Deprecated
        @JavascriptInterface
        public void onPage(String page) {
            Log2.debug(TAG, "onPage %s" + page);
        }

        @JavascriptInterface
        public boolean preClickLogin() {
            Log2.debug(TAG, "preClickLogin()");
            // Compares the real calling package with the PACKAGE_NAME extra that the caller
            // supplied.
            return helper.preClickLogin(activity, activity.packageName);
        }

        @JavascriptInterface
        public void onRegSuccess(String username) {
            Log2.debug(TAG, "onRegSuccess username = %s" + username);
            helper.onRegSuccess(activity, username, activity.webAction);
        }

        // 取消认证
        @JavascriptInterface
        public void onCancel() {
            Log2.debug(TAG, "onCancel()");
            helper.onCancel(activity, activity.webAction);
        }

        @JavascriptInterface
        public int getWebAction() {
            Log2.debug(TAG, "getWebAction()");
            return activity.webAction;
        }

        @JavascriptInterface
        public int getBindType() {
            Log2.debug(TAG, "getBindType()");
            return activity.bindType;
        }

        @JavascriptInterface
        public void onSuccess4ForgetPwd(String username) {
            Log2.debug(TAG, "onSuccess4ForgetPwd username = %s", username);
            helper.onSuccess4ForgetPwd(activity, username, activity.webAction);
        }


        @JavascriptInterface
        public void onPopup(boolean popup) {// 控制Webview的后退按钮的状态
            Log2.debug(TAG, "onPopup popupWindow = %b", popup);
            // Read by onBackPressed: while it is true, back closes the page's popup instead of
            // navigating.
            activity.popupShowing = popup;
        }

        @JavascriptInterface
        public void onSuccess4Activate(String username) {
            Log2.debug(TAG, "onSuccess4Activate username = %s", username);
            helper.onSuccess4Activate(activity, username, activity.webAction);
        }

        @JavascriptInterface
        public void onSuccess4Bind(String username, String bindInfo) {
            Log2.debug(TAG, "onSuccess4Bind username = %s, bindInfo = %s", username, bindInfo);
            // bindType and webAction come from the launching intent, not from the page.
            helper.onSuccess4Bind(activity, username, activity.bindType, bindInfo, activity.webAction);
        }

        @JavascriptInterface
        public void setCode(String oauthCode) {
            Log2.debug(TAG, "setCode code = %s", oauthCode);
            helper.setCode(activity, oauthCode, activity.webAction);
        }

        @JavascriptInterface
        public String getAuthType() {
            Log2.debug(TAG, "getAuthType() return %s", activity.authType + "");
            return (activity.authType == null) ? "" : activity.authType;
        }

        @JavascriptInterface
        public String getAccessToken() {
            Log2.debug(TAG, "getAccessToken()");
            return (activity.accessToken == null) ? "" : activity.accessToken;
        }

        @JavascriptInterface
        public String getUsername() {
            Log2.debug(TAG, "getUsername() return %s", activity.username + "");
            return (activity.username == null) ? "" : activity.username;
        }

        @JavascriptInterface
        public int getAccountType() {
            Log2.debug(TAG, "getAccountType() return %d", activity.accountType + "");
            return activity.accountType;
        }

        @JavascriptInterface
        public void transferUsername(String name) {
            // Only stored here; onBackPressed returns it as USERNAME when a flow completes on
            // back.
            activity.transferredUsername = name;
        }

        //configure user agent
        @JavascriptInterface
        public void configureUA(int type) {
            // Type 5 selects a fixed Firefox agent string, and every other type passes null. The
            // change is posted to the view's thread because a WebView must be used on the UI
            // thread.
            String userAgent = null;
            if (5 == type) {
                userAgent = "Mozilla/5.0 (X11; Linux i586; rv:31.0) Gecko/20100101 Firefox/31.0";
            }
            activity.webView.post(new UserAgentSetterTask(this, userAgent));
        }
    }
}
