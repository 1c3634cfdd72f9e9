package com.ralsadex.account.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the account service app's provider (authority
 * com.ralsadex.account.provider.PlatformProvider), another app that can't be had here. It answers
 * from what it is given: call("getUserInfo") gives the signed-in user's token bundle, or null when
 * nobody is signed in; a query of ".../versions" lists the versions it holds in a "version" column.
 */
public class PlatformProvider extends ContentProvider {

    private Bundle signedInToken;
    private int[] versions = new int[0];

    /** Signs a user in: the token bundle as Token.toCacheBundle() writes it, or null to sign out. */
    public void signIn(Bundle token) {
        signedInToken = token;
    }

    public void setVersions(int... versions) {
        this.versions = versions;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("getUserInfo".equals(method)) {
            return signedInToken == null ? null : new Bundle(signedInToken);
        }
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!"versions".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
        for (int version : versions) {
            cursor.addRow(new Object[] {version});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
