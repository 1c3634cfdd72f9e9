package com.ralsadex.account.sdk;

import android.content.Context;

/**
 * Convenience builder object for AccountSession.
 */
public final class SessionBuilder {
    private String appId;
    private TokenCachingStrategy tokenCachingStrategy;
    private final Context context;

    /**
     * The context is stored as given and passed to every session built.
     */
    public SessionBuilder(final Context context) {
        this.context = context;
    }

    public SessionBuilder setAppId(final String appId) {
        this.appId = appId;
        return this;
    }

    public SessionBuilder setTokenCachingStrategy(final TokenCachingStrategy tokenCachingStrategy) {
        this.tokenCachingStrategy = tokenCachingStrategy;
        return this;
    }

    /**
     * Each call creates a new session; appId and tokenCachingStrategy may still be null.
     */
    public AccountSession build() {
        return new AccountSession(context, appId, tokenCachingStrategy);
    }
}
