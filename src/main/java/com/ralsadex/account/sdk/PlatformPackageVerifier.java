/*
 * Decides whether a package is trusted by hashing each of its signing certificates with
 * HashUtils.sha1 and looking the result up in a one-entry set. Subclasses only supply the platform
 * package name, which PlatformLookup uses for its intent and provider URI.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.ralsadex.account.sdk.util.HashUtils;

import java.util.HashSet;

/**
 * This class provides basic service to verify the service package.
 */
abstract class PlatformPackageVerifier {

    private static final String TRUSTED_SIGNATURE = "cc0c38b2629033efe9c79c5fe559db8f108e0a7c";

    private static final HashSet TRUSTED_SIGNATURES = createTrustedSignatures();

    protected abstract String getPlatformPackage();

    private static HashSet createTrustedSignatures() {
        HashSet signatures = new HashSet();
        // Trusted signature hash.
        signatures.add(TRUSTED_SIGNATURE);
        return signatures;
    }

    public boolean isTrustedPackage(Context context, String packageName) {

        /* Skip package signature verification on emulator for debuggable apps. */
         String brand = Build.BRAND;
         // These flags belong to the calling app, not to packageName, so the early return depends
         // on the caller being debuggable and on a device brand that starts with "generic".
         int flags = context.getApplicationInfo().flags;

        if (brand.startsWith("generic") &&
                (flags &
                        ApplicationInfo.FLAG_DEBUGGABLE)
                        != 0) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            // A package that is not installed raises NameNotFoundException and is reported as not
            // trusted.
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        // One matching signature is enough; a package whose signatures all miss the set falls
        // through to false.
        for (Signature signature : packageInfo.signatures) {
            String sha1 = HashUtils.sha1(signature.toByteArray());
            if (TRUSTED_SIGNATURES.contains(sha1)) {
                return true;
            }
        }

        return false;
    }
}
