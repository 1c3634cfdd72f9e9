package com.ralsadex.account.sdk;

/**
 * A policy that binds to the platform service package.
 */
class AccountPackageVerifier extends PlatformPackageVerifier {

    /**
     * Used both as the service package and as the provider authority prefix.
     */
    static final String PLATFORM_PACKAGE = "com.ralsadex.account";

    @Override
    protected String getPlatformPackage() {
        return PLATFORM_PACKAGE;
    }
}
