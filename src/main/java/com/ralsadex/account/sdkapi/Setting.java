/*
 * sdkInitialize copies the TCL_APPID and REDIRECT_URI manifest meta-data into public static
 * fields, so it must run before anything reads APP_ID or REDIRECT_URI.
 */
package com.ralsadex.account.sdkapi;

import android.content.Context;

import com.ralsadex.account.sdk.util.ManifestMetaData;

/**
 * SDK settings read from the app's manifest meta-data.
 */
public final class Setting {

    public static String APP_ID;
    public static String REDIRECT_URI;

    private Setting() {
    }

    public static void sdkInitialize(Context context) {
        APP_ID = ManifestMetaData.readMetaData(context, "TCL_APPID");
        REDIRECT_URI = ManifestMetaData.readMetaData(context, "REDIRECT_URI");
    }
}
