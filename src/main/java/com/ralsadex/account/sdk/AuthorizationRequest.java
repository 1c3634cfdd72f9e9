/*
 * Holds the settings of one account authorization: application id, authorization type, which
 * third-party login buttons to show, forced H5 login, H5 title styling, request code and a status
 * callback. One constructor wraps an Activity in an ActivityHolder and the other uses a
 * NoActivityHost, and each gives the request a new random session id. toJson writes four of the
 * settings to a JSON string. fromJson rebuilds a request from such a string inside an Activity
 * context but reads back only the application id and the authorization type, so the other settings
 * take the constructor defaults.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionStatusCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 账号授权会话类 (Model)
 *
 */
public class AuthorizationRequest {
    /**
     * Keys shared by toJson and fromJson; renaming one stops fromJson from reading strings written
     * with the old key.
     */
    private static final String KEY_APPLICATION_ID = "application_id";
    private static final String KEY_SESSION_AUTH_TYPE = "session_authorization_type";
    private static final String KEY_SHOW_THIRD_LOGIN = "show_which_third_login";
    private static final String KEY_FORCE_H5 = "force_h5";

    private SessionAuthorizationType authorizationType;
    /**
     * Package-private and null until setStatusCallback stores a callback.
     */
    SessionStatusCallback statusCallback;
    private String applicationId;
    private final String sessionId;
    private final ActivityHost host;
    private long showWhichThirdLogin;
    private boolean forceH5;

    private int h5TitleHeight;
    private String h5TitleColor;

    /**
     * Starts at AccountSession.REQUEST_CODE_DEFAULT and changes only through setRequestCode with a
     * non-negative value or through the second constructor, which assigns without a check.
     */
    private int requestCode = AccountSession.REQUEST_CODE_DEFAULT;


    /**
     * @param activity 授权会话所在Activity上下文
     */
    AuthorizationRequest(Activity activity) {
        // Long.MAX_VALUE (ThirdLoginAccountType.ALL) is the default until setShowWhichThirdLogin
        // changes it.
        this.showWhichThirdLogin = Long.MAX_VALUE;
        this.forceH5 = false;
        // The holder gets this before sessionId is assigned, so its constructor must only store
        // the request and not read from it; ActivityHolder does only that.
        this.host = new ActivityHolder(this, activity);
        // Every request, including one rebuilt by fromJson, gets a fresh random id, so ids are
        // never carried across JSON.
        this.sessionId = UUID.randomUUID().toString();
        // toJson does not write the H5 title settings, so they do not survive a JSON round trip.
        this.h5TitleHeight = 0;
        this.h5TitleColor = null;
    }

    /**
     * 使用给定的请求代码、应用ID和授权类型初始化会话。
     */
    AuthorizationRequest(int requestCode, String appId, SessionAuthorizationType authType) {
        this.host = new NoActivityHost(this);
        this.sessionId = UUID.randomUUID().toString();
        // forceH5, h5TitleHeight and h5TitleColor keep the Java defaults false, 0 and null,
        // matching the Activity constructor.
        this.showWhichThirdLogin = Long.MAX_VALUE;

        // 更新成员标识
        this.requestCode = requestCode;
        this.applicationId = appId;
        this.authorizationType = authType;
    }

    AuthorizationRequest setStatusCallback(SessionStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        return this;
    }

    SessionStatusCallback getStatusCallback() {
        return statusCallback;
    }


    /**
     * 设置授权响应请求代码（负数将被忽略）
     *
     * @return 授权会话对象
     */
    AuthorizationRequest setRequestCode(int requestCode) {
        // Zero counts as valid: setRequestCode(0) stores 0, while setRequestCode(-5) keeps the
        // previous code and still returns this for chaining.
        if (requestCode >= 0) {
            this.requestCode = requestCode;
        }

        return this;
    }

    /**
     * 获取授权响应请求代码
     *
     * @return 授权响应请求代码
     */
    int getRequestCode() {
        return requestCode;
    }

    AuthorizationRequest setAuthorizationType(SessionAuthorizationType authType) {
        this.authorizationType = authType;
        return this;
    }

    SessionAuthorizationType getAuthorizationType() {
        return authorizationType;
    }

    ActivityHost getHost() {
        return host;
    }

    String getApplicationId() {
        return applicationId;
    }

    void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * 获取授权会话身份标识(UUID)
     *
     * @return 授权会话身份标识
     */
    String getSessionId() {
        return sessionId;
    }

    /**
     * 设置显示哪些第三方登录按钮（ThirdLoginAccountType）。
     * <p>
     * 默认值为： long.MAX_VALUE
     */
    public void setShowWhichThirdLogin(long showWhichThirdLogin) {
        this.showWhichThirdLogin = showWhichThirdLogin;
    }

    /**
     * 获取显示哪些第三方登录按钮
     *
     * @return 显示的第三方登录按钮
     */
    long getShowWhichThirdLogin() {
        return showWhichThirdLogin;
    }

    /**
     * 设置是否强制使用H5登录。
     *
     * @param forceH5 是否强制使用H5登录
     */
    public void setForceH5(boolean forceH5) {
        this.forceH5 = forceH5;
    }

    /**
     * 获取强制H5状态
     *
     * @return 是否强制使用H5登录
     */
    boolean isForceH5() {
        return forceH5;
    }


    /**
     * 将授权会话对象转为JSON字符串
     *
     * @return 授权会话JSON字符串
     */
    public String toJson() {
        String jsonStr;
        JSONObject jsonObject;

        jsonObject = new JSONObject();
        try {
            // A null applicationId leaves the key out, because org.json removes a mapping whose
            // put value is null; fromJson's getString on that missing key then throws, and
            // fromJson returns null.
            jsonObject.put(KEY_APPLICATION_ID, applicationId);
            // Without an authorization type the key is omitted, so fromJson fails in the same way
            // and returns null.
            if (null != authorizationType) {
                jsonObject.put(KEY_SESSION_AUTH_TYPE, authorizationType.toString());
            }
            jsonObject.put(KEY_SHOW_THIRD_LOGIN, showWhichThirdLogin);
            jsonObject.put(KEY_FORCE_H5, forceH5);
            jsonStr = jsonObject.toString();
            Log2.debug("AccountSession", jsonStr);
        } catch (JSONException e) {
            // On a JSONException the result is "{}", which fromJson cannot turn into a request
            // because the application id key is missing.
            jsonStr = "{}";
        }

        return jsonStr;
    }

    /**
     * 通过JSON字符串返回AccountSession对象。
     *
     * @param sessionJson 授权会话JSON字符串。
     * @return 授权会话对象。
     */
    public static AuthorizationRequest fromJson(Context context,
                                                String sessionJson,
                                                SessionStatusCallback statusCallback) {
        AuthorizationRequest request = null;
        // An Activity is used directly, and any other ContextWrapper is unwrapped only once. A
        // wrapper around an Activity therefore works, but a wrapper around a wrapper does not, and
        // every other context ends in IllegalStateException before the JSON is read.
        if (context instanceof Activity) {
            request = new AuthorizationRequest((Activity) context);
        } else if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                request = new AuthorizationRequest((Activity) context);
            }
        }
        if (request == null) {
            throw new IllegalStateException("not invoked in an activity context");
        }

        try {
            JSONObject jsonObject = new JSONObject(sessionJson);
            String temp;

            // getString throws when the key is absent; an empty string is read without error but
            // leaves applicationId null.
            temp = jsonObject.getString(KEY_APPLICATION_ID);
            if (!TextUtils.isEmpty(temp)) {
                request.setApplicationId(temp);
            }

            temp = jsonObject.getString(KEY_SESSION_AUTH_TYPE);
            // valueOf turns back the text that toJson stored with toString(), so the two must
            // agree on that text.
            request.setAuthorizationType(SessionAuthorizationType.valueOf(temp));
            // A null callback leaves the request with none.
            if (statusCallback != null) {
                request.setStatusCallback(statusCallback);
            }

            return request;
        } catch (JSONException e) {
            // Any JSON failure, such as a malformed string or a missing key, is logged and ends in
            // the null return below.
            Log2.error("AccountSession", e);
        }

        return null;
    }


    /**
     * H5 title height and color are plain fields with no checks; their defaults are 0 and null.
     */
    public int getH5TitleHeight() {
        return h5TitleHeight;
    }

    public void setH5TitleHeight(int h5TitleHeight) {
        this.h5TitleHeight = h5TitleHeight;
    }

    public String getH5TitleColor() {
        return h5TitleColor;
    }

    public void setH5TitleColor(String h5TitleColor) {
        this.h5TitleColor = h5TitleColor;
    }
}
