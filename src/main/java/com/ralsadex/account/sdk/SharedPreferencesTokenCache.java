/*
 * Round-trips the token bundle through one private preferences file: save clears the file and
 * writes each entry by its runtime type, load rebuilds a Bundle from every stored entry, and clear
 * empties it, so after a save the file holds just that bundle.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ralsadex.account.sdk.util.SdkConstants;

import java.util.Map;

/**
 * The default token cache: one SharedPreferences file holding the token bundle's strings, longs,
 * booleans and TokenSource.
 */
public class SharedPreferencesTokenCache extends TokenCachingStrategy {

    /**
     * Changing this name would leave tokens saved under the old file unread.
     */
    private static final String PREFERENCES_NAME = "com.ralsadex.account.sdk.TokenCache";

    private final SharedPreferences preferences;

    public SharedPreferencesTokenCache(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load() {
        Bundle bundle = new Bundle();
        // Longs and booleans keep their types, the source key's text becomes its enum constant
        // again, e.g. "TCL_APPLICATION_WEB", and anything else, such as an int saved as text,
        // comes back as a String.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (SdkConstants.TOKEN_SOURCE_KEY.equals(key)) {
                bundle.putSerializable(key, TokenSource.valueOf((String) value));
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    @Override
    public void save(Bundle bundle) {
        // A saved token replaces the one before it whole.
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                // Null values are skipped, so those keys are absent after load; enums and other
                // objects are stored by toString.
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }

    @Override
    public void clear() {
        preferences.edit().clear().apply();
    }
}
