package com.ralsadex.account.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.util.SdkConstants;

import java.util.Date;

/**
 * Keeps a token bundle (the com.ralsadex.TokenCachingStrategy.* keys) between sessions.
 */
public abstract class TokenCachingStrategy {

    public abstract Bundle load();

    public abstract void save(Bundle bundle);

    public abstract void clear();

    public static boolean hasTokenInformation(Bundle bundle) {
        return bundle != null && !TextUtils.isEmpty(bundle.getString(SdkConstants.TOKEN_KEY));
    }

    /**
     * The date stored as milliseconds under the key, or null when the key is absent.
     */
    public static Date getDate(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        return new Date(bundle.getLong(key));
    }

    public static void putDate(Bundle bundle, String key, Date date) {
        if (date != null) {
            bundle.putLong(key, date.getTime());
        }
    }

    /**
     * The stored source, or TCL_APPLICATION_WEB when none is stored.
     */
    public static TokenSource getSource(Bundle bundle) {
        TokenSource source = (TokenSource) bundle.getSerializable(SdkConstants.TOKEN_SOURCE_KEY);
        return source != null ? source : TokenSource.TCL_APPLICATION_WEB;
    }
}
