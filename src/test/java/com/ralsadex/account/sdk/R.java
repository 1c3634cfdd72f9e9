package com.ralsadex.account.sdk;

/** The app's R class as aapt makes it, with one string and no drawables, for ResourceIds. */
public final class R {
    public static final class string {
        public static final int account_title = 0x7f0a0001;
    }
}
