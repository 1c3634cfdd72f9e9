/*
 * Entry point for apps using the account SDK: it mirrors an Activity's lifecycle onto the static
 * active AccountSession, starts SSO authorization, opens account-service screens by intent action,
 * and routes QQ login results to a listener. Callers create it with a Context, call onCreate
 * before requesting authorization, and forward onActivityResult so that results reach either the
 * QQ listener or the session. The session is shared through AccountSession's static accessors, so
 * onDestroy on any helper closes it for all of them.
 */
package com.ralsadex.account.sdkapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.AuthorizationRequest;
import com.ralsadex.account.sdk.Log2;
import com.ralsadex.account.sdk.SessionBuilder;
import com.ralsadex.account.sdk.util.ManifestMetaData;
import com.ralsadex.account.sdk.util.SdkConstants;

public final class UiAccountHelper {

    private final String TAG = "UiAccountHelper";

    private final Context          mContext;
    /**
     * Session-level callback given to every session this helper builds or restores; it may be
     * null.
     */
    private SessionStatusCallback mCallback;
    /**
     * Set by qqLogin and qqLoginWithCache and read in onActivityResult; each call replaces the
     * previous listener.
     */
    private QQLoginListener qqLoginListener;

    /**
     * 构造UiAccountHelper。
     * @param context {@link Context} ，不能为null
     */
    public UiAccountHelper(Context context) {
        this(context, null);
    }

    /**
     * 构造UiAccountHelper 。
     * @param context {@link Context} ，不能为null
     * @param callback {@link SessionStatusCallback}
     */
    public UiAccountHelper(Context context, SessionStatusCallback callback) {
        // A null context is rejected before any SDK setup runs.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
        mCallback = callback;
        Setting.sdkInitialize(mContext);
    }

    /**
     * 等效于Activity.onCreate
     *
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        // Nothing happens when a session is already active, so mCallback is not attached to it
        // here. Otherwise saved state is tried first, and a freshly built session is the fallback
        // when there is no state or restoring yields null; either one becomes the active session.
        AccountSession session = AccountSession.getActiveSession();

        if (session == null) {
            if (savedInstanceState != null) {
                session = AccountSession.restoreSession(mContext, null, mCallback, savedInstanceState);
            }
            if (session == null) {
                session = new SessionBuilder(mContext).build();
                session.addCallback(mCallback);
            }
            AccountSession.setActiveSession(session);
        }
    }

    /**
     * 等效于Activity.onSaveInstanceState
     *
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        // Saves the active session, whichever helper created it, into the outgoing state for
        // onCreate to restore.
        AccountSession.saveSession(AccountSession.getActiveSession(), outState);
    }

    /**
     * 等效于Activity.onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log2.info(TAG, "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Request code SSO_REQUEST_CODE belongs to qqLogin and qqLoginWithCache. It always returns here, even
        // with no listener set, so the session never sees it.
        if(requestCode == SdkConstants.SSO_REQUEST_CODE){
            if(qqLoginListener != null)
            switch (resultCode){
                case Activity.RESULT_OK:
                    // The success payload is the "json" string extra of the result intent.
                    qqLoginListener.onSuccess(data.getStringExtra("json"));

                    break;
                case Activity.RESULT_CANCELED:
                    qqLoginListener.onCancel();
                    break;
                // Result code 3 is reported as an error, with the code, message and detail taken
                // from the extras; a missing errorCode is reported as -987.
                case 3:
                    qqLoginListener.onError(data.getIntExtra("errorCode", -987), data.getStringExtra("errorMessage"),
                            data.getStringExtra("errorDetail"));
                    break;
                // Any other result code is treated as a cancel.
                default:
                    qqLoginListener.onCancel();
                    break;
            }
            return ;
        }

        // All other request codes go to the active session, and are dropped when there is none.
        AccountSession session = AccountSession.getActiveSession();
        if (session != null) {
            session.onActivityResult(mContext, requestCode, resultCode, data);
        }
    }

    /**
     * 等效于Activity.onResume
     */
    public void onResume() {

    }

    /**
     * 等效于Activity.onPause
     */
    public void onPause() {

    }

    /**
     * 等效于Activity.onDestroy
     */
    public void onDestroy() {
        // Closes and then releases the session; because it is the static active one, it stops for
        // every other user of it too.
        AccountSession session = AccountSession.getActiveSession();
        if (session != null) {
            session.close();
            session.release();
        }
    }

    /**
     * 请求单点登录授权。
     *
     * @param type     授权类型
     * @param appid    应用ID
     * @param callback 获取authorize的callback
     */
    public void requestSSOAuth(SessionAuthorizationType type, String appid, SessionStatusCallback callback) {
        // These three types are rejected before any session work.
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(type) || SessionAuthorizationType.ACTIVATE_AUTH.equals(type) || SessionAuthorizationType.NO_UI_ACTIVATE_AUTH.equals(type)) {
            throw new IllegalArgumentException("not support the authorization type " + type);
        }
        AccountSession session = AccountSession.getActiveSession();
        // A closed session is not reused: both callbacks are detached from it, and a new session,
        // built with the app id when one is given, becomes active and gets mCallback. The per-call
        // callback goes only into the auth request.
        if (session == null || session.isClosed()) {
            if (session != null && callback != null) {
                session.removeCallback(callback);
            }
            if (session != null && mCallback != null) {
                session.removeCallback(mCallback);
            }
            SessionBuilder sessionBuilder = new SessionBuilder(mContext);
            if (!TextUtils.isEmpty(appid)) {
                sessionBuilder.setAppId(appid);
            }
            session = sessionBuilder.build();
            AccountSession.setActiveSession(session);
            if (mCallback != null) {
                session.addCallback(mCallback);
            }
        }


        // An already opened session means a valid token exists; the caller must run cleanCache
        // before asking again, or this throws IllegalStateException.
        if (!session.isOpened()) {
            AuthorizationRequest request = AccountSession.newAuthRequest(mContext, type, appid, callback);
            session.open(request);
        } else {
            throw new IllegalStateException("has valid token, no need to request sso. you should invoke cleanCache method before");
        }
    }

    /**
     * 请求单点登录授权。
     *
     * @param authConfig {@link AuthConfig} 授权配置参数
     * @param callback   获取authorize的callback
     */
    public void requestSSOAuth(AuthConfig authConfig, SessionStatusCallback callback) {
        // Same flow as the other overload, with the type and app id taken from authConfig.
        if (null == authConfig) {
            throw new IllegalArgumentException("authConfig == null");
        }

        AccountSession session = AccountSession.getActiveSession();
        String appId = authConfig.getAppId();
        if (session == null || session.isClosed()) {
            if (session != null && callback != null) {
                session.removeCallback(callback);
            }
            if (session != null && mCallback != null) {
                session.removeCallback(mCallback);
            }
            SessionBuilder sessionBuilder = new SessionBuilder(mContext);
            if (!TextUtils.isEmpty(appId)) {
                sessionBuilder.setAppId(appId);
            }
            session = sessionBuilder.build();
            AccountSession.setActiveSession(session);
            if (mCallback != null) {
                session.addCallback(mCallback);
            }
        }
        if (!session.isOpened()) {
            AuthorizationRequest request = AccountSession.newAuthRequest(mContext, authConfig.getSessionAuthorizationType(), appId, callback);
            // The display options are set on the request before session.open receives it.
            request.setShowWhichThirdLogin(authConfig.getShowWhichThirdLogin());
            request.setForceH5(authConfig.isForceH5());
            request.setH5TitleHeight(authConfig.getH5TitleHeight());
            request.setH5TitleColor(authConfig.getH5TitleColour());
            session.open(request);
        } else {
            throw new IllegalStateException("has valid token, no need to request sso. you should invoke cleanCache method before");
        }
    }

    /**
     * 终止正在进行的授权过程。
     */
    public void cancel() {
        AccountSession session = AccountSession.getActiveSession();
        // Only a session in the middle of opening is cancelled; otherwise the call does nothing.
        if (session != null && session.isOpening()) {
            session.cancel();
        }
    }

    /**
     * 显示用户信息页面。
     *
     * @param activity 当前的Activity，不能为null
     * @return 是否启动新的Activity。true表示成功；false表示失败。
     */
    public boolean showUserInfo(Activity activity) {
        try {
            // A missing or invalid token returns false without starting anything. Any exception,
            // such as no activity handling the action, also yields false.
            Token token = getCurrentToken(activity.getApplicationContext());
            if (null == token || token.isInvalid()) {
                return false;
            }

            Intent intent = new Intent("com.ralsadex.sso.accountservice.USER_INFO");
            // The app id is read from the manifest meta-data entry TCL_APPID and is sent along
            // with the caller's package name.
            intent.putExtra("APP_ID", ManifestMetaData.readMetaData(activity, "TCL_APPID"));
            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 显示用于设置的用户信息页面。
     *
     * @param activity 当前的Activity，不能为null
     * @return 是否启动新的Activity。true表示成功；false表示失败。
     */
    public boolean showUserInfoForSetting(Activity activity) {
        // Unlike showUserInfo, this starts the screen without checking for a token, and adds the
        // FOR_SETTING flag.
        try {
            Intent intent = new Intent("com.ralsadex.sso.accountservice.USER_INFO");
            intent.putExtra("APP_ID", ManifestMetaData.readMetaData(activity, "TCL_APPID"));
            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            intent.putExtra("FOR_SETTING",true);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean qqLogin(Activity activity, QQLoginListener qqLoginListener){
        // The listener is stored before the launch so onActivityResult can route the result; it
        // stays stored even when the launch fails and false is returned.
        this.qqLoginListener = qqLoginListener;
        try {
            Intent intent = new Intent("com.ralsadex.sso.accountservice.QQ_LOGIN");
            intent.putExtra("APP_ID", ManifestMetaData.readMetaData(activity, "TCL_APPID"));
            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            intent.putExtra("QQ_LOGIN_TYPE", SdkConstants.LOGIN_TYPE_PASSWORD);
            activity.startActivityForResult(intent, SdkConstants.SSO_REQUEST_CODE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean qqLoginWithCache(Activity activity, QQLoginListener qqLoginListener){
        this.qqLoginListener = qqLoginListener;
        try {
            Intent intent = new Intent("com.ralsadex.sso.accountservice.QQ_LOGIN");
            intent.putExtra("APP_ID", ManifestMetaData.readMetaData(activity, "TCL_APPID"));
            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            // Differs from qqLogin only in the QQ_LOGIN_TYPE extra, LOGIN_TYPE_SSO instead of
            // LOGIN_TYPE_PASSWORD.
            intent.putExtra("QQ_LOGIN_TYPE", SdkConstants.LOGIN_TYPE_SSO);
            activity.startActivityForResult(intent, SdkConstants.SSO_REQUEST_CODE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取当前的Token
     * @param context  Context
     * @return
     */
    public static Token getCurrentToken(Context context) {
        // With no active session, a new one is built just to read its token; it is not made
        // active.
        AccountSession session = AccountSession.getActiveSession();
        if (session == null) {
            SessionBuilder sessionBuilder = new SessionBuilder(context);
            session = sessionBuilder.build();
        }
        return session.getToken();
    }

    /**
     * 清空缓存
     */
    public static void cleanCache() {
        // The local session cache is cleared first; the provider call then needs the app context
        // that AccountSession holds, and the method returns early without one.
        AccountSession.cleanCache();
        Context context = AccountSession.getAppContext();
        if (context == null) {
            return;
        }
        try {
            // The provider is called only when its authority resolves on this device; any failure
            // in the call is swallowed, and the local clear stays in place.
            ProviderInfo pi = context.getPackageManager().resolveContentProvider("com.ralsadex.account.sdk.provider", 0);
            if (pi == null) {
                return;
            }

            Uri uri = Uri.parse("content://com.ralsadex.account.sdk.provider");
            context.getContentResolver().call(uri, "cleanCache", null, null);
        } catch (Exception error) {
            //do nothing
        }
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @return {@link User} 用户信息
     */
    public static User getUserInfo(Context context) {
        return AccountSession.fetchCurrentUser(context);
    }
}
