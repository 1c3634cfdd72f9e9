/*
 * Holds one login session: it loads an unexpired token from the token cache at construction, then
 * open() either finishes at once with that token or moves to OPENING and starts a login, first as
 * a silent messenger request, otherwise through authorize(), which launches a platform activity or
 * a web activity. Launched activities report back through onActivityResult, which routes tokens to
 * finishAuth and web authorization codes to finishAuthWithCode; those change the state under
 * stateLock, cache new tokens and notify the registered callbacks. Static members keep one shared
 * application context and at most one active session, and a session with a pending request can be
 * saved to a Bundle as JSON and restored from it.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.account.sdk.util.HashUtils;
import com.ralsadex.account.sdk.util.PackageUtils;
import com.ralsadex.account.sdk.util.Preconditions;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionStatusCallback;
import com.ralsadex.account.sdkapi.Setting;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户会话类 */
public class AccountSession {

    public static final int REQUEST_CODE_DEFAULT = 0xdead;
    /**
     * Request code for web logins of type AUTH_CODE; onActivityResult accepts it even when the
     * pending request uses another code, and reads a result under it as an authorization code
     * instead of a token.
     */
    public static final int REQUEST_CODE_WEB_AUTH = 0xdeaa;
    /**
     * Bundle key under which saveSession stores the JSON from serialize() and restoreSession reads
     * it back.
     */
    private static final String SAVE_SESSION_KEY_EXTRA = "com.ralsadex.account.sdk.Session.saveSessionKey";
    private static final String LOG_TAG = "AccountSession";
    /**
     * Guards activeSession only; per-session state uses each instance's stateLock.
     */
    private static final Object LOCK = new Object();

    /**
     * Written once by initAppContext and read without locking through getAppContext; volatile
     * makes that write visible to readers on other threads. It stays null until a constructor,
     * restoreSession or onActivityResult has run, and static helpers such as clearTokenCache pass
     * it on as it is.
     */
    private static volatile Context appContext;

    /**
     * The session most recently passed to setActiveSession, or null; read and written only under
     * LOCK.
     */
    private static AccountSession activeSession;

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized void initAppContext(Context context) {
        // Only the first non-null context counts; later calls are ignored even with a different
        // context. The application context is stored when one is available, so the static field
        // holds that rather than the caller's Activity.
        if (context != null && appContext == null) {
            Context applicationContext = context.getApplicationContext();
            appContext = (applicationContext != null) ? applicationContext : context;
        }
    }

    /**
     * 获取当前激活的Session
     *
     * @return 当前激活的Session
     */
    public static final AccountSession getActiveSession() {
        synchronized (LOCK) {
            return AccountSession.activeSession;
        }
    }

    /**
     * 激活指定Session
     *
     * @param session 指定Session
     */
    public static final void setActiveSession(AccountSession session) {
        synchronized (LOCK) {
            // Passing the session that is already active does nothing, so it is not closed and
            // reactivated.
            if (session != AccountSession.activeSession) {
                AccountSession oldSession = AccountSession.activeSession;

                // The replaced session is closed only while it still counts as current; close()
                // and cancel() clear isCurrent before calling back into this method, so that call
                // does not close the same session a second time.
                if (oldSession != null && oldSession.isCurrent) {
                    oldSession.close();
                }

                AccountSession.activeSession = session;

                if (session != null) {
                    session.isCurrent = true;
                }
            }
        }
    }

    /**
     * Called by AccountProvider's cleanCache method. An active session that is not closed clears
     * its own token cache, which may be a custom strategy, and closes; otherwise only the default
     * SharedPreferences cache is cleared.
     */
    public static void cleanCache() {
        AccountSession session = getActiveSession();

        if (session != null && !session.isClosed()) {
            session.clearAndClose();
        } else {
            clearTokenCache();
        }
        // Runs after the close, which may already have set activeSession to null; in that case
        // this call changes nothing.
        setActiveSession(null);

    }

    private static final String APP_ID_KEY = "application_id";
    private static final String STATE_KEY = "state";
    private static final String AUTH_REQUEST_KEY = "authorization_request";

    // object members
    private String appId;
    private String oauthCode;
    private String redirectUri;
    /**
     * Where tokens are saved after a login and cleared by clearAndClose; replaced as a whole by
     * restoreSession.
     */
    private TokenCachingStrategy tokenCache;
    private MessengerClient messengerClient;

    /**
     * An empty token when nothing valid was cached, the new token after a successful login, and
     * null after close() or cancel().
     */
    private Token token;
    /**
     * Set when open() moves to OPENING, or by deserialize; cleared when a finish method handles a
     * result. While it is non-null, open() rejects any other request.
     */
    private AuthorizationRequest pendingRequest;
    /**
     * Guarded by stateLock; changed by open, cancel, close, authorize, deserialize and the
     * complete methods.
     */
    private SessionState state;
    /**
     * True while this session is the active one; setActiveSession checks it before closing a
     * replaced session.
     */
    private boolean isCurrent;

    /**
     * Guards state, pendingRequest and the token changes made during transitions; every call to
     * onStateChanged here happens while holding it.
     */
    private final Object stateLock = new Object();
    /**
     * Locked on itself, separately from stateLock; addCallback keeps nulls and duplicates out.
     */
    private final List<SessionStatusCallback> callbacks;

    public AccountSession(Context context) {
        this(context, null, null, true);
    }

    AccountSession(
            Context context,
            String appId,
            TokenCachingStrategy tokenCachingStrategy) {
        this(context, appId, tokenCachingStrategy, true);
    }

    AccountSession(
            Context currentContext,
            String applicationId,
            TokenCachingStrategy tokenCachingStrategy,
            boolean loadTokenFromCache) {
        // A null id falls back to Setting.APP_ID, and a null strategy to a SharedPreferences cache
        // built from the given context.
        if (applicationId == null) {
            applicationId = Setting.APP_ID;
        }
        initAppContext(currentContext);
        if (tokenCachingStrategy == null) {
            tokenCachingStrategy = new SharedPreferencesTokenCache(currentContext);
        }
        this.redirectUri = Setting.REDIRECT_URI;
        this.appId = applicationId;
        this.tokenCache = tokenCachingStrategy;
        this.state = SessionState.CREATED;
        this.callbacks = new ArrayList<SessionStatusCallback>();

        // Example: a cached bundle whose expiration date is before now is cleared from the cache
        // and the session stays CREATED with an empty token; a bundle with a later date becomes
        // the token and the state CREATED_TOKEN_LOADED, so open() can finish without a login. A
        // bundle without an expiration date is handled as expired.
        Bundle tokenState = loadTokenFromCache ? tokenCachingStrategy.load() : null;
        if (TokenCachingStrategy.hasTokenInformation(tokenState)) {
            Date expirationDate = TokenCachingStrategy
                    .getDate(tokenState, "com.ralsadex.TokenCachingStrategy.ExpirationDate");
            Date now = new Date();
            if (expirationDate == null || expirationDate.before(now)) {
                tokenCachingStrategy.clear();
                this.token = Token.createEmptyToken();
            } else {
                this.token = Token.createFromCache(tokenState);
                this.state = SessionState.CREATED_TOKEN_LOADED;
            }
        } else {
            this.token = Token.createEmptyToken();
        }

        // Built from the shared application context, which may have come from an earlier call
        // rather than currentContext.
        this.messengerClient = new MessengerClient(appContext, this);
    }

    /**
     * 获取应用标识
     *
     * @return 应用标识
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获取待处理请求
     *
     * @return 待处理请求
     */
    public AuthorizationRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * 获取当前口令
     *
     * @return 当前口令
     */
    public Token getToken() {
        return token;
    }

    /**
     * 检查当前Session是否已关闭，如果Session已关闭，则不能进行重新打开
     *
     * @return 是否关闭
     */
    public final boolean isClosed() {
        synchronized (this.stateLock) {
            // True for CLOSED_LOGIN_FAILED and every SessionState constant declared after it,
            // since enum compareTo follows declaration order.
            return (this.state.compareTo(SessionState.CLOSED_LOGIN_FAILED) >= 0);
        }
    }

    /**
     * 检查当前Session是否正在打开
     *
     * @return 是否正在打开
     */
    public final boolean isOpening() {
        synchronized (this.stateLock) {
            // True for OPENING and every SessionState constant declared before it.
            return (this.state.compareTo(SessionState.OPENING) <= 0);
        }
    }

    /**
     * 检查当前Session是否已打开
     *
     * @return 是否已打开
     */
    public final boolean isOpened() {
        synchronized (this.stateLock) {
            return this.state.equals(SessionState.OPENED) ||
                    this.state.equals(SessionState.OPENED_TOKEN_UPDATED);
        }
    }

    public static final AccountSession restoreSession(
            Context context, TokenCachingStrategy tokenCachingStrategy,
            SessionStatusCallback callback, Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String serializedSession = bundle.getString(SAVE_SESSION_KEY_EXTRA);
        // Malformed JSON, a missing key or a session saved without a pending request make
        // deserialize return null, and that null is returned.
        AccountSession session = deserialize(context, serializedSession, callback);

        if (null != session) {
            initAppContext(context);
            // Replaces the default SharedPreferences cache that deserialize's constructor call set
            // up.
            if (tokenCachingStrategy != null) {
                session.tokenCache = tokenCachingStrategy;
            } else {
                session.tokenCache = new SharedPreferencesTokenCache(context);
            }
            // The callback is passed to AuthorizationRequest.fromJson and also registered directly
            // on the session here.
            if (callback != null) {
                session.addCallback(callback);
            }
        }

        return session;
    }

    /**
     * 将指定Session保存到指定的Bundle中
     *
     * @param session 指定Session
     * @param bundle  指定的Bundle
     */
    public static final void saveSession(AccountSession session, Bundle bundle) {
        if (bundle != null && session != null) {
            // write it out
            bundle.putString(SAVE_SESSION_KEY_EXTRA, session.serialize());
        }
    }

    /**
     * 添加状态回调函数
     *
     * @param callback 状态回调函数
     */
    public final void addCallback(SessionStatusCallback callback) {
        synchronized (this.callbacks) {
            // Duplicates are found with the list's contains, so equal callbacks are stored once.
            if (callback != null && !this.callbacks.contains(callback)) {
                this.callbacks.add(callback);
            }
        }
    }

    /**
     * 删除状态回调函数
     *
     * @param callback 状态回调函数
     */
    public final void removeCallback(SessionStatusCallback callback) {
        synchronized (this.callbacks) {
            this.callbacks.remove(callback);
        }
    }

    void notifySuccess() {
        synchronized (this.callbacks) {
            // Callbacks run on the calling thread while the list is locked, each receiving the
            // session's current token.
            for (Iterator<SessionStatusCallback> iterator = this.callbacks.iterator(); iterator.hasNext(); ) {
                SessionStatusCallback statusCallback = iterator.next();
                statusCallback.onSuccess(this.token);
            }
        }
    }

    private void notifyOAuth() {
        synchronized (this.callbacks) {
            for (Iterator<SessionStatusCallback> iterator = this.callbacks.iterator(); iterator.hasNext(); ) {
                SessionStatusCallback statusCallback = iterator.next();
                statusCallback.onOAuth(this.oauthCode);
            }
        }
    }

    void notifyError(int err) {
        synchronized (this.callbacks) {
            for (Iterator<SessionStatusCallback> iterator = this.callbacks.iterator(); iterator.hasNext(); ) {
                SessionStatusCallback statusCallback = iterator.next();
                statusCallback.onError(err);
            }
        }
    }

    /**
     * 打开当前Session
     *
     * @param request 打开请求
     */
    public void open(AuthorizationRequest request) {
        // A null request fails this check before any state changes.
        Preconditions.checkNotNull(request, "request");

        SessionState oldState = null;
        SessionState newState = null;
        synchronized (this.stateLock) {
            oldState = this.state;

            // Calling open again with the same pending request is a no-op; a different request
            // while one is pending throws.
            if (this.pendingRequest != null) {
                if (this.pendingRequest == request) {
                    return;
                } else {
                    Log2.w("AccountSession", "Session: an attempt was made to open an opening session.   --- return");
                    throw new UnsupportedOperationException("Session: an attempt was made to open an opening session.");
                }
            }

            // Only CREATED and CREATED_TOKEN_LOADED can be opened; any other state, closed ones
            // included, throws IllegalStateException, so a closed session cannot be opened again.
            switch (this.state) {
                case CREATED:
                    // 当前状态已创建
                    newState = this.state = SessionState.OPENING;
                    // 保存请求
                    this.pendingRequest = request;
                    break;

                // No pendingRequest is stored on this path; the result is delivered after the lock
                // by finishAuth(null, 0).
                case CREATED_TOKEN_LOADED:
                    // 当前状态口令已加载
                    newState = this.state = SessionState.OPENED;
                    // 当前口令已打开，直接调用回调函数即可
                    break;

                default:
                    throw new IllegalStateException("Session: an attempt was made to open an session not in state " + this.state);
            }
            // 更新会话状态
            onStateChanged(oldState, this.state, 0);

            // 如果Session存在状态回调函数，则添加该回调函数
            SessionStatusCallback callback = request.getStatusCallback();
            if (callback != null) {
                addCallback(callback);
            }
        }

        // 统计流程开始
        logAuthorizationStart();

        // newState holds the state this call set; this.state is no longer read under the lock here
        // and another thread may have changed it.
        if (newState == SessionState.OPENING) {
            boolean hasNoUIAuth = false;

            // Silent login needs a user reported by the platform provider; fetchCurrentUser gives
            // null on any failure, and then authorize() runs.
            if (!request.isForceH5()) {
                // 尝试静默登录(无UI)
                User user = fetchCurrentUser(appContext);
                if (null != user) {
                    SessionAuthorizationType authType = request.getAuthorizationType();

                    // NO_UI_AUTH needs only a user; the email and phone variants need that field
                    // non-empty and an activated user; NO_UI_ACTIVATE_AUTH needs an activated
                    // user. Example: NO_UI_EMAIL_ONLY_AUTH with an empty email falls through to
                    // authorize(). Any other type never logs in silently.
                    if (authType == SessionAuthorizationType.NO_UI_AUTH) {    // 静默登录
                        hasNoUIAuth = true;
                        messengerClient.sendRequest();
                    } else if (authType == SessionAuthorizationType.NO_UI_EMAIL_ONLY_AUTH) {
                        if (!TextUtils.isEmpty(user.email) && user.isActivated) {
                            hasNoUIAuth = true;
                            messengerClient.sendRequest();
                        }
                    } else if (authType == SessionAuthorizationType.NO_UI_PHONE_ONLY_AUTH) {
                        if (!TextUtils.isEmpty(user.phone) && user.isActivated) {
                            hasNoUIAuth = true;
                            messengerClient.sendRequest();
                        }
                    } else if (authType == SessionAuthorizationType.NO_UI_ACTIVATE_AUTH) {  //寻找所有激活的用户
                        if (user.isActivated) {
                            hasNoUIAuth = true;
                            messengerClient.sendRequest();
                        }
                    }
                }
            }

            // hasNoUIAuth stays false when force-H5 is set, no user was found or the type's
            // condition failed.
            if (!hasNoUIAuth) {
                // 登录授权
                authorize(request);
            }
        } else if (newState == SessionState.OPENED) {
            // The state is already OPENED, so finishAuth goes to completeTokenUpdate with a null
            // token and err 0: the state stays OPENED and callbacks get onSuccess with the cached
            // token.
            finishAuth(null, 0);
        }
    }

    public void cancel() {
        // Clearing isCurrent first keeps setActiveSession from calling close() on this session.
        if (this.isCurrent) {
            this.isCurrent = false;
            setActiveSession(null);
        }

        synchronized (this.stateLock) {
            // finish pending request
            if (this.pendingRequest != null) {
                // Closes the login activity under the code it was started with: REQUEST_CODE_WEB_AUTH
                // for an AUTH_CODE login, the pending request's code otherwise.
                this.pendingRequest.getHost().getActivity().finishActivity(
                        pendingRequest.getAuthorizationType() == SessionAuthorizationType.AUTH_CODE
                                ? REQUEST_CODE_WEB_AUTH : pendingRequest.getRequestCode());
            }

            // state transition
            SessionState oldState = this.state;
            // Same transitions as close(): an unfinished login fails with -5, a session holding a
            // token becomes CLOSED, and an already closed one is left as it is.
            switch (this.state) {
                case CREATED:
                case OPENING:
                    this.state = SessionState.CLOSED_LOGIN_FAILED;
                    onStateChanged(oldState, this.state, -5);
                    break;
                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    this.state = SessionState.CLOSED;
                    onStateChanged(oldState, this.state, 0);
                    break;
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                default:
                    break;
            }

            // clear token
            this.token = null;

            // notify callback
            notifyError(-5);
            // Unlike close(), callbacks hear onError(-5) before the list is emptied, so they get
            // nothing afterwards.
            this.callbacks.clear();
        }
    }

    /**
     * 关闭当前Session
     */
    public final void close() {
        // Does the same state changes as cancel() but neither finishes the login activity nor
        // tells the callbacks before dropping them.
        if (this.isCurrent) {
            this.isCurrent = false;
            setActiveSession(null);
        }
        synchronized (this.stateLock) {
            // state transition
            SessionState oldState = this.state;
            switch (this.state) {
                case CREATED:
                case OPENING:
                    this.state = SessionState.CLOSED_LOGIN_FAILED;
                    onStateChanged(oldState, this.state, -5);
                    break;
                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    this.state = SessionState.CLOSED;
                    onStateChanged(oldState, this.state, 0);
                    break;
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                default:
                    break;
            }

            // clear token
            this.token = null;

            // no notify callback
            this.callbacks.clear();
        }
    }

    /**
     * 清空Token缓存信息
     */
    public static final void clearTokenCache() {
        // Clears the default SharedPreferences cache of the shared application context, not a
        // custom strategy a session may use; clearAndClose clears the session's own cache instead.
        SharedPreferencesTokenCache cache = new SharedPreferencesTokenCache(appContext);
        cache.clear();
    }

    /**
     * 清空缓存信息并关闭当前Session
     */
    public final void clearAndClose() {
        // The cache is cleared before close() because close() only sets the token field to null;
        // an unexpired stored token would otherwise be loaded by the next session's constructor.
        if (tokenCache != null) {
            tokenCache.clear();
        }
        close();
    }

    /**
     * Session状态改变触发的事件，子类可以重写，以处理状态改变
     *
     * @param oldState Session改变的旧状态
     * @param newState Session改变的新状态
     * @param err      错误码
     */
    void onStateChanged(SessionState oldState, SessionState newState, int err) {
    }

    private void logAuthorizationStart() {
        Log2.d(LOG_TAG, "logAuthorizationStart");
    }


    private void logAuthorizationComplete(int err) {
        Log2.d(LOG_TAG, "logAuthorizationComplete err = %d", err);
    }

    /**
     * Order of attempts: AUTH_CODE requests go to the web only. Other requests, unless H5 is
     * forced, try the platform activity first, preferring the "com.ralsadex.sso.accountservice" action
     * when that package is installed. The web is the fallback for both.
     */
    void authorize(AuthorizationRequest request) {
        boolean authorizing = false;

        // The session's app id overwrites whatever id newAuthRequest put on the request.
        request.setApplicationId(this.appId);
        if (request.getAuthorizationType() == SessionAuthorizationType.AUTH_CODE) {
            authorizing = tryWebAuth(request);
        } else if (!request.isForceH5())  {
            if (PackageUtils.isPackageInstalled(getAppContext(), "com.ralsadex.sso.accountservice")) {
                authorizing = tryPlatformAuth(request, "com.ralsadex.sso.accountservice.PLATFORM_ENTRY");
            } else {
                authorizing = tryPlatformAuth(request, "com.ralsadex.account.sdk.PLATFORM_ENTRY");
            }
        }

        // Reached when force-H5 is set, when the platform activity could not be resolved or
        // started, or when an AUTH_CODE web attempt failed, in which case the web is tried once
        // more.
        if (!authorizing) {
            authorizing = tryWebAuth(request);
        }

        // 即无法使用平台；网页也无法使用
        if (!authorizing) {
            // Neither path started: unless already closed, the session fails with error 1 and
            // callbacks get onError(1).
            synchronized (this.stateLock) {
                switch (this.state) {
                    case CLOSED:
                    case CLOSED_LOGIN_FAILED:
                        break;
                    default:
                        SessionState oldState = this.state;
                        this.state = SessionState.CLOSED_LOGIN_FAILED;
                        // logAuth
                        logAuthorizationComplete(1);
                        // notifyError
                        notifyError(1);
                        // stateChanged
                        // must in stateLock
                        onStateChanged(oldState, this.state, 1);
                        break;
                }
            }
        }
    }

    private boolean isIntentResolvable(Context context, Intent intent) {
        // resolveActivity with no flags returns null when no activity matches, so false lets the
        // caller try another path without launching anything.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The extras name the calling app and the requested login type, sent as the enum's toString().
     */
    private Intent buildPlatformIntent(AuthorizationRequest request, Context context, String action) {
        Intent resolveIntent = new Intent(action);
        resolveIntent.putExtra("APP_ID", this.appId);
        resolveIntent.putExtra("PACKAGE_NAME", context.getPackageName());
        resolveIntent.putExtra("AUTH_TYPE", request.getAuthorizationType().toString());
        resolveIntent.putExtra("showWhichThirdLogin", request.getShowWhichThirdLogin());
        return resolveIntent;
    }

    private boolean tryPlatformAuth(AuthorizationRequest request, String action) {
        Context sdkContext = getAppContext();

        Intent resolveIntent = buildPlatformIntent(request, sdkContext, action);
        // Resolution is checked first so a missing platform entry returns false and authorize
        // falls back to the web; the catch covers a start that fails after resolution succeeded.
        if (!isIntentResolvable(sdkContext, resolveIntent)) {
            return false;
        }

        try {
            request.getHost().startActivityForResult(resolveIntent, request.getRequestCode());
        } catch (ActivityNotFoundException e) {
            // should never happen.
            return false;
        }

        return true;
    }

    private Intent buildWebIntent(AuthorizationRequest request, Context context) {
        Intent resolveIntent = new Intent();
        // Apps without the system UID start the SDK's WebActivity by class; system-UID apps use
        // the web action instead, and tryWebAuth then pins the package for each case.
        if (!HashUtils.isSystemUidApp(context)) {
            resolveIntent.setClass(context, WebActivity.class);
        } else {
            resolveIntent.setAction("com.ralsadex.account.sdk.intent.web");
        }
        resolveIntent.putExtra("APP_ID", this.appId);
        resolveIntent.putExtra("PACKAGE_NAME", context.getPackageName());
        resolveIntent.putExtra("AUTH_TYPE", request.getAuthorizationType().toString());
        // Only AUTH_CODE logins get the WEB_ACTION extra and the redirect URI taken from Setting
        // at construction.
        if (request.getAuthorizationType() == SessionAuthorizationType.AUTH_CODE) {
            resolveIntent.putExtra("WEB_ACTION", 5);
            resolveIntent.putExtra("REDIRECT_URI", redirectUri);
        }
        resolveIntent.putExtra("showWhichThirdLogin", request.getShowWhichThirdLogin());
        resolveIntent.putExtra("H5TITLE_HEIGHT", request.getH5TitleHeight());
        resolveIntent.putExtra("H5TITLE_COLOR", request.getH5TitleColor());
        return resolveIntent;
    }

    /**
     * 尝试使用网页授权方式登录
     * @param request 登录请求
     * @return 是否操作成功
     */
    private boolean tryWebAuth(AuthorizationRequest request) {
        Context sdkContext = getAppContext();

        Intent resolveIntent = buildWebIntent(request, sdkContext);
        // Resolution runs before setPackage, so it matches any package handling the intent; the
        // package restriction applies only to the launch.
        if (!isIntentResolvable(sdkContext, resolveIntent)) {
            Log2.w(LOG_TAG, "tryWebAuth failed with resovleIntent failure");
            return false;
        }

        if (!HashUtils.isSystemUidApp(sdkContext)) {
            resolveIntent.setPackage(sdkContext.getPackageName());
        } else {
            resolveIntent.setPackage("com.ralsadex.account.sdk");
        }

        try {
            // An AUTH_CODE launch uses REQUEST_CODE_WEB_AUTH, which makes onActivityResult read an
            // authorization code; other types use the request's own code and return a token.
            if(request.getAuthorizationType() == SessionAuthorizationType.AUTH_CODE){
                request.getHost().startActivityForResult(resolveIntent, REQUEST_CODE_WEB_AUTH);
            }
            else {
                request.getHost().startActivityForResult(resolveIntent, request.getRequestCode());
            }
        } catch (ActivityNotFoundException e) {
            // should never happen.
            return false;
        }

        return true;
    }

    /**
     * 缓存Token
     * @param token 口令
     */
    private void cacheToken(Token token) {
        // A null token or cache saves nothing; the token is stored in the bundle form that
        // Token.createFromCache and the constructor read back.
        if (token != null && tokenCache != null) {
            tokenCache.save(token.toCacheBundle());
        }
    }

    /**
     * 登录Activity返回结果
     * @param context Activity上下文
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回结果
     * @return 是否处理成功
     */
    public final boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Preconditions.checkNotNull(context, "context");
        initAppContext(context);

        synchronized (this.stateLock) {
            // A result is claimed only while a request is pending and the code is the request's
            // code or REQUEST_CODE_WEB_AUTH; false lets the caller handle it elsewhere. Only this
            // check runs under stateLock.
            if (this.pendingRequest == null ||
                    (requestCode != pendingRequest.getRequestCode() &&
                            requestCode != REQUEST_CODE_WEB_AUTH)) {
                return false;
            }
        }

        // Success needs both RESULT_OK and data; RESULT_OK with null data goes to the error path
        // below with err -1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_WEB_AUTH) {
                String code = data.getStringExtra("OAUTH_CODE");
                finishAuthWithCode(code, 0);
            } else {
                finishAuth(
                        Token.createFromCache(data.getExtras()),
                        0);
            }
            return true;
        }

        // RESULT_CANCELED gives -5, the code cancel() reports; any other failure with data uses
        // its ERROR_CODE extra, defaulting to -1; failure without data stays -1. Example: a result
        // code of 3 with ERROR_CODE 7 ends as finishAuth(null, 7). Errors go to finishAuth even
        // after a REQUEST_CODE_WEB_AUTH launch.
        int err = -1;
        if (resultCode == Activity.RESULT_CANCELED) {
            err = -5;
        } else if (data != null) {
            err = data.getIntExtra("ERROR_CODE", -1);
            String cause = data.getStringExtra("ERROR_CAUSE");
            if (!TextUtils.isEmpty(cause)) {
                Log2.e(LOG_TAG, "login failed, err = %d, cause = %s", err, cause);
            }
        }

        finishAuth(null, err);
        return true;
    }

    /**
     * 完成登录授权
     * @param token 登录口令
     * @param err 错误码
     */
    void finishAuth(Token token, int err) {
        // An invalid token is discarded and reported as error 2, whatever err was passed.
        if (token != null && token.isInvalid()) {
            token = null;
            err = 2;
        }

        logAuthorizationComplete(err);

        // Captured before the switch, which clears pendingRequest, so its callback can still be
        // removed afterwards.
        AuthorizationRequest request = this.pendingRequest;
        synchronized (this.stateLock) {
            // Only OPENING and the opened states take the result; in any other state it is dropped
            // and the pending request cleared without notifying anyone.
            switch (this.state) {
                case CREATED:
                case CREATED_TOKEN_LOADED:
                    // 重新登录/创建
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                    // 尝试登录已关闭的，认为是非法状态，重置待处理请求
                    Log2.i(LOG_TAG, "Unexpected call to finishAuthOrReauth in state " + this.state);
                    this.pendingRequest = null;
                    break;
                case OPENING:
                    // 更新Token
                    completeWithToken(token, err);
                    break;
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    // 已经打开或口令更新过，继续更新口令
                    completeTokenUpdate(token, err);
                    break;

            }
        }

        // Callbacks registered directly through addCallback stay; only the request's own listener
        // is removed after this result.
        if (request != null && request.statusCallback != null) {
            removeCallback(request.statusCallback);
        }
    }

    private void finishAuthWithCode(String code, int err) {
        // An empty code becomes error -1 even when err was 0.
        if (TextUtils.isEmpty(code)) {
            err = -1;
        }

        logAuthorizationComplete(err);

        AuthorizationRequest request = this.pendingRequest;
        synchronized (this.stateLock) {
            // Unlike finishAuth, an opened session does not take a code; only OPENING does, and
            // every other state just clears the pending request.
            switch (this.state) {
                case CREATED:
                case CREATED_TOKEN_LOADED:
                    // 重新登录/创建
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    // 已经打开或口令更新过
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                    // 尝试登录已关闭的，认为是非法状态，重置待处理请求
                    Log2.i(LOG_TAG, "Unexpected call to finishAuthOrReauth in state " + this.state);
                    this.pendingRequest = null;
                    break;
                case OPENING:
                    // 保存授权码
                    completeOAuth(code, err);
                    break;
            }
        }

        if (request != null && request.statusCallback != null) {
            removeCallback(request.statusCallback);
        }
    }

    private void completeOAuth(String oauthCode, int err) {
        SessionState oldState = this.state;

        // The code is kept in oauthCode and the state becomes OPENED while the token field is left
        // unchanged. Example: from finishAuthWithCode an empty code arrives with err -1, so the
        // state becomes CLOSED_LOGIN_FAILED and callbacks get onError(-1).
        if (!TextUtils.isEmpty(oauthCode)) {
            this.oauthCode = oauthCode;
            this.state = SessionState.OPENED;
        } else if (err != 0) {
            this.state = SessionState.CLOSED_LOGIN_FAILED;
        }
        // notify the state change
        onStateChanged(oldState, this.state, err);

        this.pendingRequest = null;

        // 错误回调
        if (err == 0) {
            notifyOAuth();
        } else {
            notifyError(err);
        }
    }

    /**
     * 使用新的登录口令完成本次登录
     * @param newToken 新的登录口令
     * @param err 错误码
     */
    private void completeWithToken(Token newToken, int err) {
        SessionState oldState = this.state;

        // A new token replaces the current one and is cached before the state becomes OPENED, so a
        // later session can load it.
        if (newToken != null) {
            this.token = newToken;
            cacheToken(newToken);
            this.state = SessionState.OPENED;
        } else if (err != 0) {
            this.state = SessionState.CLOSED_LOGIN_FAILED;
        }
        // notify the state change
        onStateChanged(oldState, this.state, err);

        // Cleared in every outcome. With a null token and err 0 the state stays OPENING, yet
        // callbacks still get onSuccess with the current token.
        this.pendingRequest = null;

        // 错误回调
        if (err == 0) {
            notifySuccess();
        } else {
            notifyError(err);
        }
    }

    /**
     * 使用新的登录口令更新本次登录
     * @param newToken 新的登录口令
     * @param err 错误码
     */
    private void completeTokenUpdate(Token newToken, int err) {
        SessionState oldState = this.state;

        // Same pattern as completeWithToken for an opened session: a new token moves it to
        // OPENED_TOKEN_UPDATED, a failure to CLOSED_LOGIN_FAILED, and a null token with err 0
        // leaves state and token unchanged.
        if (newToken != null) {
            this.token = newToken;
            cacheToken(newToken);
            this.state = SessionState.OPENED_TOKEN_UPDATED;
        } else if (err != 0) {
            this.state = SessionState.CLOSED_LOGIN_FAILED;
        }
        // notify the state change
        onStateChanged(oldState, this.state, err);

        this.pendingRequest = null;

        // 错误回调
        if (err == 0) {
            notifySuccess();
        } else {
            notifyError(err);
        }
    }

    /**
     * 创建登录请求
     * @param context 上下文
     * @param type authorization type
     * @param applicationId 应用标识
     * @param callback 回调
     * @return 登录请求
     */
    public static AuthorizationRequest newAuthRequest(Context context,
                                                      SessionAuthorizationType type,
                                                      String applicationId,
                                                      SessionStatusCallback callback) {
        // The request must be tied to an Activity: the context itself or the base of one
        // ContextWrapper. Example: a wrapper around a wrapper around an Activity is not unwrapped
        // further and throws IllegalStateException.
        AuthorizationRequest request = null;

        // 需要context是个Activity
        if (context instanceof Activity) {
            request = new AuthorizationRequest((Activity) context);
        }
        else if (context instanceof ContextWrapper) {
            Context baseContext  = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                request = new AuthorizationRequest((Activity)baseContext);
            }
        }

        if (request == null) {
            throw new IllegalStateException("not invoked in an activity context");
        }

        // applicationId
        if (!TextUtils.isEmpty(applicationId)) {
            // An empty id is not set here; authorize later overwrites the id with the session's in
            // any case.
            request.setApplicationId(applicationId);
        }
        // authorization type
        request.setAuthorizationType(type);
        // status callback
        if (callback != null) {
            request.setStatusCallback(callback);
        }
        return request;
    }

    /**
     * 序列化当前Session对象，此函数用于回复Session
     * @return 序列化的字符串
     */
    public String serialize() {
        // Builds JSON with the app id, the state name and the pending request's JSON; a null state
        // or request is left out, and deserialize then returns null for it.
        JSONObject object = new JSONObject();
        String serialized;

        try {
            // 标识ID
            object.put(APP_ID_KEY, this.appId);
            // 状态
            if (null != this.state) {
                object.put(STATE_KEY, this.state.toString());
            }
            // 登录请求
            if (null != this.pendingRequest) {
                object.put(AUTH_REQUEST_KEY,
                        this.pendingRequest.toJson());
            }
            serialized = object.toString();
            // The whole JSON, pending request included, goes to the info log.
            Log2.i(LOG_TAG, serialized);
        } catch (JSONException e) {
            // ignore
            serialized = "{}";
        }

        // After a JSONException the result is an empty JSON object, which deserialize also turns
        // into null.
        return serialized;
    }

    /**
     * 从序列化中恢复Session对象
     * @param context 上下文
     * @param serialized 之前序列化的字符串
     * @param callback Session状态回调函数
     * @return 恢复的Session对象
     */
    private static AccountSession deserialize(Context context, String serialized,
                                              SessionStatusCallback callback) {
        // The constructor loads any unexpired cached token and sets its own state; appId and state
        // are then overwritten from the JSON, so a cached token may sit beside a restored state
        // such as OPENING.
        AccountSession session = new AccountSession(context);

        try {
            JSONObject json = new JSONObject(serialized);
            session.appId = json.getString(APP_ID_KEY);
            // valueOf throws on an unknown state name and getString on a missing key; the catch
            // turns either into null.
            session.state = SessionState.valueOf(json.getString(STATE_KEY));

            AuthorizationRequest request = AuthorizationRequest.fromJson(context,
                    json.getString(AUTH_REQUEST_KEY),
                    callback);
            // Only sessions saved with a pending login can be restored.
            if (null == request) {
                return null;
            }

            session.pendingRequest = request;
            return session;
        } catch (Exception ex) {
            Log2.logException(ex);
            return null;
        }
    }

    /**
     * 获取当前用户信息
     * @param context 安卓系统上下文
     * @return 获取的当前用户信息
     */
    public static User fetchCurrentUser(Context context) {
        // The provider authority depends on whether "com.ralsadex.sso.accountservice" is installed. Any
        // failure, including an absent provider, yields null, which makes open() fall back to
        // interactive login.
        if (context == null) {
            return null;
        }

        try {
            // 通过ContentProvider获取
            String authority;
            // The same package check authorize uses to choose the platform action picks the
            // provider here.
            if (PackageUtils.isPackageInstalled(context, "com.ralsadex.sso.accountservice")) {
                authority = "content://com.ralsadex.sso.accountservice.PlatformProvider";
            } else {
                authority = "content://com.ralsadex.account.provider.PlatformProvider";
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(authority);
            // The getUserInfo call returns the token bundle; a null bundle, a null token from it,
            // or any exception gives null.
            Bundle bundle = resolver.call(uri, "getUserInfo", null, null);
            if (null == bundle) {
                return null;
            }

            Token token = Token.createFromCache(bundle);
            if (null == token) {
                return null;
            }

            return token.getUser();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only unbinds the messenger client; the session's state and token are left untouched.
     */
    public void release() {
        // close() or cancel() must still be called separately to end the session.
        if (this.messengerClient != null) {
            this.messengerClient.unbindService();
        }
    }
}
