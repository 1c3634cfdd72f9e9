/*
 * Immutable access token with its expiry, source, last refresh time and signed-in User. Tokens
 * come from the factory methods, from an empty placeholder, or from a Bundle written by
 * toCacheBundle, whose keys createFromCache reads back, with the User stored as the JSON text of
 * User.toString. isInvalid decides whether a token can still be used.
 */
package com.ralsadex.account.sdkapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.TokenCachingStrategy;
import com.ralsadex.account.sdk.TokenSource;
import com.ralsadex.account.sdk.util.SafeJsonObject;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;

public final class Token implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Extremes of Date, used as "never expires" and "already expired".
     */
    private static final Date MIN_DATE = new Date(Long.MIN_VALUE);
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    private static final Date DEFAULT_EXPIRATION_TIME = MAX_DATE;
    /**
     * Taken once when the class is initialised, so every token given the default refresh time
     * shares that same instant.
     */
    private static final Date DEFAULT_LAST_REFRESH_TIME = new Date();
    private static final TokenSource DEFAULT_ACCESS_TOKEN_SOURCE = TokenSource.TCL_APPLICATION_WEB;
    private static final Date ALREADY_EXPIRED_EXPIRATION_TIME = MIN_DATE;

    private final String token;
    private final Date   expires;
    private final TokenSource source;
    private final Date lastRefresh;
    private final User   user;

    Token(String token, Date expires, TokenSource source, Date lastRefresh, User user) {
        this.expires = expires;
        this.token = token;
        this.source = source;
        this.lastRefresh = lastRefresh;
        this.user = user;
    }

    public Date getExpires() {
        return expires;
    }

    public TokenSource getSource() {
        return source;
    }

    public String getToken() {
        return token;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public User getUser() {
        return user;
    }

    /**
     * 本地清空token
     */
    public static Token createEmptyToken() {
        // The empty token string and the MIN_DATE expiry each make isInvalid return true.
        return new Token("", ALREADY_EXPIRED_EXPIRATION_TIME,
                TokenSource.NONE, DEFAULT_LAST_REFRESH_TIME, null);
    }

    public static Token createFromExistingAccessToken(String token,  User user, Date expirationTime,
                                                               Date lastRefreshTime,
                                                               TokenSource source) {
        // Null arguments fall back to defaults: no expiry becomes MAX_DATE, so the token never
        // times out; no refresh time becomes the class-load instant; and no source becomes the
        // default source.
        if (expirationTime == null) {
            expirationTime = DEFAULT_EXPIRATION_TIME;
        }

        if (lastRefreshTime == null) {
            lastRefreshTime = DEFAULT_LAST_REFRESH_TIME;
        }

        if (source == null) {
            source = DEFAULT_ACCESS_TOKEN_SOURCE;
        }

        return new Token(token, expirationTime, source, lastRefreshTime, user);
    }

    public static Token createFromCache(Bundle bundle){
        User user = null;
        String userAccount = bundle.getString("com.ralsadex.TokenCachingStrategy.UserAccount");
        // A missing, empty or unparsable user entry leaves user null, which makes isInvalid true
        // for the restored token.
        if(!TextUtils.isEmpty(userAccount)){
            try {
                SafeJsonObject jsonObject = new SafeJsonObject(userAccount);
                user = User.createFrom(jsonObject);
            } catch (JSONException ignore) {

            }
        }

        return new Token(bundle.getString("com.ralsadex.TokenCachingStrategy.Token"), TokenCachingStrategy.getDate(bundle, "com.ralsadex.TokenCachingStrategy.ExpirationDate"),
                TokenCachingStrategy.getSource(bundle), TokenCachingStrategy.getDate(bundle, "com.ralsadex.TokenCachingStrategy.LastRefreshDate"), user);
    }

    /**
     * 保存到缓存
     */
    public Bundle toCacheBundle() {
        return toCacheBundle(null);
    }

    /**
     * Writes into the given bundle, or a new one when null, under the same keys createFromCache
     * reads; the user entry is written only when a user is present.
     */
    Bundle toCacheBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("com.ralsadex.TokenCachingStrategy.Token", token);
        TokenCachingStrategy.putDate(bundle, "com.ralsadex.TokenCachingStrategy.ExpirationDate", expires);
        bundle.putSerializable("com.ralsadex.TokenCachingStrategy.TokenSource", source);
        TokenCachingStrategy.putDate(bundle, "com.ralsadex.TokenCachingStrategy.LastRefreshDate", lastRefresh);

        if (user != null) {
            bundle.putString("com.ralsadex.TokenCachingStrategy.UserAccount", user.toString());
        }
        return bundle;
    }

    /**
     * token是否失效
     */
    public boolean isInvalid() {
        // Invalid when the token string is empty, there is no user, the user has no account name,
        // or the current time is past expires. For example a token expiring at 10:00 is valid at
        // 09:59 and invalid at 10:01; at exactly 10:00 it is still valid, since after() is strict.
        return TextUtils.isEmpty(token) || user == null || TextUtils.isEmpty(user.accountName) || new Date().after(expires);
    }
}
