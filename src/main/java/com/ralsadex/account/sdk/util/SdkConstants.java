/*
 * Shared intent actions, extra keys, content provider URIs, request codes and integer state values
 * for the account SDK. Every string constant whose name starts with SSO contains the
 * com.ralsadex.sso.accountservice prefix held in SSO_PACKAGE. The other action strings use the
 * prefix held in SDK_PACKAGE.
 */
package com.ralsadex.account.sdk.util;

public class SdkConstants {
	public final static String PLATFORM_ENTRY_ACTION = "com.ralsadex.account.sdk.PLATFORM_ENTRY";
	public final static String SSO_PLATFORM_ENTRY_ACTION = "com.ralsadex.sso.accountservice.PLATFORM_ENTRY";
	public final static String SSO_USER_INFO_ACTION = "com.ralsadex.sso.accountservice.USER_INFO";
	public final static String SSO_QQ_LOGIN_ACTION = "com.ralsadex.sso.accountservice.QQ_LOGIN";
	/**
	 * 0xaaaa is 43690, distinct from ACTIVITY_REQUEST_CODE (0x8001, which is 32769), so results
	 * carrying either code can be told apart.
	 */
	public static final int SSO_REQUEST_CODE = 0xaaaa;

	public static final String QQ_LOGIN_TYPE_KEY = "QQ_LOGIN_TYPE";
	public static final int LOGIN_TYPE_PASSWORD = 1;
	public static final int LOGIN_TYPE_SSO = 2;

	/**
	 * The token keys share the com.ralsadex.TokenCachingStrategy. prefix and differ only in their
	 * last segment, which keeps them apart from the short unprefixed keys declared below.
	 */
	public static final String TOKEN_KEY = "com.ralsadex.TokenCachingStrategy.Token";
	public static final String TOKEN_EXPIRATION_DATE_KEY = "com.ralsadex.TokenCachingStrategy.ExpirationDate";
	public static final String TOKEN_LAST_REFRESH_DATE_KEY = "com.ralsadex.TokenCachingStrategy.LastRefreshDate";
	public static final String TOKEN_USER_ACCOUNT_KEY = "com.ralsadex.TokenCachingStrategy.UserAccount";
	public static final String TOKEN_SOURCE_KEY = "com.ralsadex.TokenCachingStrategy.TokenSource";
	public static final String TOKEN_IS_SSO_KEY = "com.ralsadex.TokenCachingStrategy.IsSSO";

	/**
	 * -2 lies outside every other integer range in this class: the login types 1 and 2, the result
	 * states 1 and 2, and the states 0 to 5.
	 */
	public static final int INVALID_VALUE = -2;

	public static final String APP_ID_KEY = "APP_ID";
	public static final String PACKAGE_NAME_KEY = "PACKAGE_NAME";
	public static final String AUTH_TYPE_KEY = "AUTH_TYPE";
	public static final String BIND_TYPE_KEY = "BIND_TYPE";
	public static final String BIND_INFO_KEY = "BIND_INFO";
	public static final String ERROR_CODE_KEY = "ERROR_CODE";
	public static final String ERROR_CAUSE_KEY = "ERROR_CAUSE";
	public static final String WEB_ACTION_KEY = "WEB_ACTION";
	public static final String OAUTH_CODE_KEY = "OAUTH_CODE";
	public static final String REDIRECT_URI_KEY = "REDIRECT_URI";
	public static final String FROM_SSO_LOGIN_KEY = "from_sso_login";
	public static final String USERNAME_KEY = "USERNAME";
	public static final String ACCOUNT_TYPE_KEY = "ACCOUNT_TYPE";
	public static final String H5_TITLE_HEIGHT_KEY = "H5TITLE_HEIGHT";
	public static final String H5_TITLE_COLOR_KEY = "H5TITLE_COLOR";
	public static final String FOR_SETTING_KEY = "FOR_SETTING";
	/**
	 * These are the single bits 0x01 and 0x02, so each value differs from the other and from their
	 * combination 0x03.
	 */
	public static final int RESULT_STATE_ONE = 0x01;
	public static final int RESULT_STATE_TWO = 0x02;
	/**
	 * The state values run consecutively from 0 to 5 and overlap numerically with the login-type
	 * and result-state codes. Only the key or field holding an int tells which set it belongs to.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_PENDING = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_FAILED = 4;
	public static final int STATE_CANCELLED = 5;

	public static final String APP_AUTHORIZED_KEY = "APP_AUTHORIZED";

	public static final String WEB_INTENT_ACTION = "com.ralsadex.account.sdk.intent.web";

	public static final String SDK_PACKAGE = "com.ralsadex.account.sdk";

	public static final String PROVIDER_URI = "content://com.ralsadex.account.provider.PlatformProvider";
	public static final String SSO_PROVIDER_URI = "content://com.ralsadex.sso.accountservice.PlatformProvider";

	public static final String MESSENGER_INTENT_ACTION = "com.ralsadex.account.sdk.intent.accountmessenger";
	public static final String SSO_MESSENGER_INTENT_ACTION = "com.ralsadex.sso.accountservice.accountmessenger";
	
	public static final int ACTIVITY_REQUEST_CODE = 0x8001;
	public static final String REQUEST_CODE_KEY = "requestCode";
	public static final String RESULT_CODE_KEY = "resultCode";
	public static final String SHOW_THIRD_LOGIN_KEY = "showWhichThirdLogin";
	public static final String SSO_PACKAGE = "com.ralsadex.sso.accountservice";
}
