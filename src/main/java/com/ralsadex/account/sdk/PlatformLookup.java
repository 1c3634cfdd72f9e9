/*
 * Finds the account platform on the device and checks it. findPlatformService builds an intent
 * scoped to the platform package and keeps it only if it resolves to a service whose package
 * passes isTrustedPackage. isVersionSupported reads the versions the platform's content provider
 * lists, and selectVersion picks the highest version that both sides share, capped at
 * getRequiredVersion. Both paths use the same static AccountPackageVerifier for the package name.
 */
package com.ralsadex.account.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Encapsulates the logic necessary to find the platform on the user's device.
 */
public class PlatformLookup {
    public static final int NO_VERSION = -1;

    static final String ACTION_PLATFORM_SERVICE = "com.ralsadex.account.sdk.PLATFORM_SERVICE";

    private static final String VERSION_COLUMN = "version";
    private static final String CONTENT_SCHEME = "content://";
    private static final String VERSIONS_PATH_SUFFIX = ".provider.PlatformProvider/versions";

    /**
     * Supplies the platform package com.ralsadex.account for both the service intent and the
     * versions URI, and does the signature check for findPlatformService.
     */
    private static PlatformPackageVerifier policy = new AccountPackageVerifier();

    /**
     * Returns the intent if it resolves to an activity in a trusted package, otherwise null.
     */
    static Intent verifyActivity(Context context, Intent intent, PlatformPackageVerifier policy) {
        if (intent == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        // Only the single ResolveInfo that resolveActivity returns is checked; its package must
        // pass the policy.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

        if (resolveInfo == null) {
            return null;
        }

        if (!policy.isTrustedPackage(context, resolveInfo.activityInfo.packageName)) {
            return null;
        }

        return intent;
    }

    static Intent verifyService(Context context, Intent intent, PlatformPackageVerifier verifier) {
        if (intent == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        // Works like verifyActivity: the package of the service that resolveService picks must
        // pass the verifier, otherwise the result is null.
        ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);

        if (resolveInfo == null) {
            return null;
        }

        if (!verifier.isTrustedPackage(context, resolveInfo.serviceInfo.packageName)) {
            return null;
        }

        return intent;
    }

    public static Intent findPlatformService(Context context) {
        Intent intent = new Intent(ACTION_PLATFORM_SERVICE)
                .setPackage(policy.getPlatformPackage())
                .addCategory(Intent.CATEGORY_DEFAULT);

        return verifyService(context, intent, policy);
    }

    /**
     * 判断当前SDK服务支持的版本
     *
     * @param context Context
     * @return 兼容版本号（若为-1，则共通版本匹配失败）
     */
    public static int isVersionSupported(Context context, int sdkVersion) {
        // With a one-element spec, the result is sdkVersion capped at 71 when the provider lists
        // sdkVersion, and NO_VERSION otherwise. For example, sdkVersion 80 with provider versions
        // {70, 80} gives min(80, 71) = 71, and sdkVersion 75 gives NO_VERSION.
        return matchVersion(context, policy, new int[] { sdkVersion });
    }

    /**
     * 用于版本比较的上限版本号
     *
     * @return SDK版本号
     */
    public static final int getRequiredVersion() {
        return 71;
    }

    /**
     * 根据规则计算出当前系统支持的版本
     *
     * @param context Context
     * @param policy  PlatformPackageVerifier
     * @param versionSpec 目前客户端支持的版本列表
     * @return 实际支持的版本 （若为-1，则无法找到共通版本）
     */
    private static int matchVersion(
            Context context,
            PlatformPackageVerifier policy,
            int[] versionSpec) {
        // 获取当前SDK支持的版本
        final TreeSet<Integer> availableVersions = queryProviderVersions(
                context, policy);
        final int version = getRequiredVersion();

        return selectVersion(availableVersions, version, versionSpec);
    }

    /**
     * 查询版本
     *
     * @param context  Context
     * @return 所有支持的版本列表
     */
    private static TreeSet<Integer> queryProviderVersions(
            Context context,
            PlatformPackageVerifier trustPolicy) {
        // A TreeSet keeps the versions sorted and drops repeats, which the descending walk in
        // selectVersion relies on; a null cursor leaves the set empty.
        final TreeSet<Integer> versions = new TreeSet<Integer>();
        final ContentResolver contentResolver = context.getContentResolver();
        final String[] projection = { VERSION_COLUMN };
        final Uri versionsUri = buildVersionsUri(trustPolicy);
        Cursor c = null;

        try {
            c = contentResolver.query(
                    versionsUri,
                    projection,
                    null,
                    null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    int columnIndex = c.getColumnIndex(VERSION_COLUMN);
                    int version = c.getInt(columnIndex);
                    versions.add(version);
                }
            }
        } finally {
            // The cursor is closed even when the query or a read throws; the exception still
            // reaches the caller.
            if (c != null) {
                c.close();
            }
        }

        return versions;
    }

    /**
     * 算法： APP范围，SDK服务范围均已知。
     * 当前SDK服务的范围可能和APP支持的范围和交集，又可能不在交集范围内。
     * 获取其中最高服务版本。
     * 若无匹配的共通版本：返回-1
     *
     * @param available   当前SDK服务支持的各个版本列表
     * @param version     当前SDK服务支持的最高版本
     * @param versionSpec APP支持的版本列表
     * @return 最高（至少两者均包含）匹配版本
     */
    public static int selectVersion(
            TreeSet<Integer> available,
            int version,
            int[] versionSpec) {
        // Walks available from highest to lowest while specIndex moves down versionSpec, so
        // versionSpec must be in ascending order. For example, with available {3, 5, 7}, spec {4,
        // 5} and version 71, spec[1]=5 neither exceeds nor equals 7, then at 5 it matches, giving
        // min(5, 71) = 5.
        int specIndex = versionSpec.length - 1;
        int candidate = NO_VERSION;

        Iterator<Integer> descendingIter = available.descendingIterator();
        while (descendingIter.hasNext()) {
            final int theVersion = descendingIter.next();
            candidate = theVersion;
            // Skip spec versions newer than this available version.
            while (specIndex >= 0 && versionSpec[specIndex] > theVersion) {
                specIndex--;
            }
            // Every remaining spec version is newer than this available version, and later
            // available versions are lower still, so no match can follow.
            if (specIndex < 0) {
                return NO_VERSION;
            } else if (versionSpec[specIndex] == theVersion) {
                return Math.min(candidate, version);
            }
        }
        // Reached when available is empty or the walk ends with no equal pair.
        return NO_VERSION;
    }

    private static Uri buildVersionsUri(PlatformPackageVerifier trustPolicy) {
        return Uri.parse(
                CONTENT_SCHEME + trustPolicy.getPlatformPackage() + VERSIONS_PATH_SUFFIX);
    }
}
