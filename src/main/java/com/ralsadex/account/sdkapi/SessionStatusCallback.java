package com.ralsadex.account.sdkapi;

/**
 * Per-session callback. It is attached to sessions built by UiAccountHelper and also passed to
 * each auth request.
 */
public interface SessionStatusCallback {

    /**
     * 当授权成功后，会回调此方法。
     *
     * @param token
     */
    void onSuccess(Token token);

    /**
     * 当授权发生错误时，会回调此方法。
     *
     * @param errorCode
     */
    void onError(int errorCode);

    /**
     * 获取到授权码时，会回调此方法。
     *
     * @param code
     */
    void onOAuth(String code);
}
