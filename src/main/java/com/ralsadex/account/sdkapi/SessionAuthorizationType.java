package com.ralsadex.account.sdkapi;

/**
 * requestSSOAuth(type, appid, callback) rejects EMAIL_PHONE_ONLY_AUTH, ACTIVATE_AUTH and
 * NO_UI_ACTIVATE_AUTH. AuthConfig constructors reject the first two.
 */
public enum SessionAuthorizationType {
    /**
     * 普通登录授权，带邮箱登录、手机登录。
     * {@link #AUTH}
     */
    AUTH,

    /**
     * 带邮箱登录。
     * {@link #EMAIL_ONLY_AUTH}
     */
    EMAIL_ONLY_AUTH,

    /**
     * 带手机登录。
     * {@link #PHONE_ONLY_AUTH}
     */
    PHONE_ONLY_AUTH,

    /**
     * 带邮箱、手机登录。
     * {@link #EMAIL_PHONE_ONLY_AUTH}
     */
    EMAIL_PHONE_ONLY_AUTH,

    /**
     * 普通登录授权，页面只显示第三方登录。
     * {@link #ACTIVATE_AUTH}
     */
    ACTIVATE_AUTH,

    /**
     * 无界面授权，带邮箱登录、手机登录。
     * {@link #NO_UI_AUTH}
     */
    NO_UI_AUTH,

    /**
     * 无界面带邮箱授权。
     * {@link #NO_UI_EMAIL_ONLY_AUTH}
     */
    NO_UI_EMAIL_ONLY_AUTH,

    /**
     * 无界面带手机授权。
     * {@link #NO_UI_PHONE_ONLY_AUTH}
     */
    NO_UI_PHONE_ONLY_AUTH,

    /**
     * 无界面激活授权。
     * {@link #NO_UI_ACTIVATE_AUTH}
     */
    NO_UI_ACTIVATE_AUTH,

    /**
     * 获取用户授权码登录，只返回授权码，用户个人信息须由应用的服务器通过授权码再向认证服务器请求。
     * {@link #AUTH_CODE}
     */
    AUTH_CODE,
}
