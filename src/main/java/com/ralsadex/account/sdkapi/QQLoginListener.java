package com.ralsadex.account.sdkapi;

/**
 * Receives the outcome of qqLogin or qqLoginWithCache through UiAccountHelper.onActivityResult.
 */
public interface QQLoginListener {

    /**
     * 当授权成功后，会回调此方法
     */
    void onSuccess(String json);

    /**
     *  当授权发生错误时，会回调此方法
     *
     * @param resultCode
     * @param msg
     * @param extra
     */
    void onError(int resultCode, String msg, String extra);

    /**
     * 当用户取消授权时，会回调此方法
     *
     */
    void onCancel();
}
