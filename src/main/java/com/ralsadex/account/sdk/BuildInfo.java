/*
 * Fixed build constants for a release build of the SDK package, with logging, debug and test mode
 * all switched off.
 */
package com.ralsadex.account.sdk;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.ralsadex.account.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "V1.2.8";
    public static final boolean LOG_ENABLED = false;

    public static final boolean DEBUG = false;

    public static final boolean TEST_MODE = false;
}
