/*
 * Holds the options for an SSO authorization request: authorization type, app id, which
 * third-party login buttons to show, and H5 display settings.
 * UiAccountHelper.requestSSOAuth(AuthConfig, ...) reads each value and copies it into the
 * AuthorizationRequest it opens.
 */
package com.ralsadex.account.sdkapi;

public class AuthConfig {

    private String mAppID;
    /**
     * AUTH unless a constructor or the setter picks another type; the deprecated appId-only
     * constructor keeps this default.
     */
    private SessionAuthorizationType mSessionAuthorizationType = SessionAuthorizationType.AUTH;
    /**
     * Which third-party login buttons to show; every constructor sets Long.MAX_VALUE, the same
     * value as ThirdLoginAccountType.ALL, which shows them all.
     */
    private long showWhichThirdLogin;
    private boolean forceH5;

    /**
     * 0 and null are the defaults when no H5 title height or colour is set; both are passed to the
     * request unchanged.
     */
    private int h5TitleHeight = 0;
    private String h5TitleColour = null;

    public AuthConfig(SessionAuthorizationType sessionAuthorizationType) {
        // EMAIL_PHONE_ONLY_AUTH and ACTIVATE_AUTH are rejected with IllegalArgumentException; any
        // other type, null included, is stored.
        if (!SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(sessionAuthorizationType) && !SessionAuthorizationType.ACTIVATE_AUTH.equals(sessionAuthorizationType)) {
            this.mSessionAuthorizationType = sessionAuthorizationType;
            this.showWhichThirdLogin = Long.MAX_VALUE;
        } else {
            throw new IllegalArgumentException("not support the authorization type " + sessionAuthorizationType);
        }
    }

    @Deprecated
    public AuthConfig(String appId) {
        mAppID = appId;
        this.showWhichThirdLogin = Long.MAX_VALUE;
    }

    @Deprecated
    public AuthConfig(SessionAuthorizationType sessionAuthorizationType, String appId) {
        if (!SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(sessionAuthorizationType) && !SessionAuthorizationType.ACTIVATE_AUTH.equals(sessionAuthorizationType)) {
            this.mSessionAuthorizationType = sessionAuthorizationType;
            this.mAppID = appId;
            this.showWhichThirdLogin = Long.MAX_VALUE;
        } else {
            throw new IllegalArgumentException("not support the authorization type " + sessionAuthorizationType);
        }
    }

    public void setAppId(String appId) {
        this.mAppID = appId;
    }

    public String getAppId() {
        return mAppID;
    }


    public void setSessionAuthorizationType(SessionAuthorizationType authorizationType) {
        this.mSessionAuthorizationType = authorizationType;
    }

    public SessionAuthorizationType getSessionAuthorizationType() {
        return mSessionAuthorizationType;
    }

    public long getShowWhichThirdLogin() {
        return showWhichThirdLogin;
    }

    public void setShowWhichThirdLogin(long showWhichThirdLogin) {
        this.showWhichThirdLogin = showWhichThirdLogin;
    }

    /**
     * 设置强制用h5展示
     *
     * @param forceH5
     */
    public void setForceH5(boolean forceH5) {
        this.forceH5 = forceH5;
    }

    /**
     * 获取是否强制用h5展示
     */
    public boolean isForceH5() {
        return forceH5;
    }

    public int getH5TitleHeight() {
        return h5TitleHeight;
    }

    public void setH5TitleHeight(int h5TitleHeight) {
        this.h5TitleHeight = h5TitleHeight;
    }

    public String getH5TitleColour() {
        return h5TitleColour;
    }

    public void setH5TitleColour(String h5TitleColour) {
        this.h5TitleColour = h5TitleColour;
    }
}
