/*
 * Exposes a single operation to other processes through ContentResolver.call: the cleanCache
 * method, which drops the active account session and its cached token. The query, insert, update
 * and delete methods all throw UnsupportedOperationException and getType returns null, so the
 * provider serves no rows.
 */
package com.ralsadex.account.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class AccountProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ralsadex.account.sdk.provider";
    public static final String METHOD_CLEAN_CACHE = "cleanCache";

    @Override
    public boolean onCreate() {
        // Nothing needs setting up, so returning true reports a successful start.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("account provider not support query");
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("account provider not support insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("account provider not support delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("account provider not support update");
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Method names are compared exactly. Any other name goes to ContentProvider's default
        // call. The cleanCache reply is null.
        if (METHOD_CLEAN_CACHE.equals(method)) {
            AccountSession.cleanCache();
            return null;
        }
        return super.call(method, arg, extras);
    }
}
