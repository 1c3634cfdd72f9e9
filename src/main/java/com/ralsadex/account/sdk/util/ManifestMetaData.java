/*
 * Reads one meta-data entry declared for the calling app in its manifest and returns it as a
 * string. The context supplies both the package manager and the package name. A missing entry, a
 * missing meta-data bundle or an unresolvable package all give null.
 */
package com.ralsadex.account.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralsadex.account.sdk.Log2;

final public class ManifestMetaData {
    private ManifestMetaData() {
    }

    /**
     * read meta-data from AndroidManifest.xml
     * @param applicationContext which context
     * @param name meta-data name
     * @return meta-data value, or null if name returns null/ is not exists.
     */
    static public String readMetaData(Context applicationContext, String name) {
        // A null context is rejected first, since every later step reads from it.
        if (null == applicationContext) {
            throw new IllegalArgumentException("null==applicationContext");
        }
        PackageManager packageManager = applicationContext.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is logged and turned into null instead of being thrown to the
            // caller.
            Log2.logException(e);
            Log2.e("AccountSDK", "Could not read the name(%s) in the manifest file.", name);
            return null;
        }

        // The Bundle keeps typed values, so a non-string entry such as an integer 5 comes back
        // through toString as "5".
        return value == null ? null : value.toString();
    }
}
