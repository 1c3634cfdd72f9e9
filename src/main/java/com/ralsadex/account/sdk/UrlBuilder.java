package com.ralsadex.account.sdk;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the account pages' URLs: the page of the flow (by web action) under one base, with the
 * flow's arguments as query parameters.
 */
public final class UrlBuilder {

    private static final String BASE_URL = "https://account.ralsadex.com/sdk/";

    /**
     * Indexed by web action: 0 login, 1 register, 2 forgot password, 3 activate, 4 bind,
     * 5 authorization code.
     */
    private static final String[] PAGES = {
            "login.html", "reg.html", "forgot.html", "verify_active.html", "active.html", "authorize.html"
    };

    private UrlBuilder() {
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * Numbers are always sent; text only when it is not empty. Uri.Builder URL-encodes each value.
     */
    public static String buildUrl(int webAction, int bindType, String authType, String accessToken,
                                  String username, int accountType, long showWhichThirdLogin,
                                  int h5TitleHeight, String h5TitleColor, String redirectUri,
                                  String appId) {
        Uri.Builder builder = Uri.parse(BASE_URL + PAGES[webAction]).buildUpon()
                .appendQueryParameter("webAction", String.valueOf(webAction))
                .appendQueryParameter("bindType", String.valueOf(bindType))
                .appendQueryParameter("accountType", String.valueOf(accountType))
                .appendQueryParameter("showWhichThirdLogin", String.valueOf(showWhichThirdLogin))
                .appendQueryParameter("h5TitleHeight", String.valueOf(h5TitleHeight));
        appendIfSet(builder, "authType", authType);
        appendIfSet(builder, "accessToken", accessToken);
        appendIfSet(builder, "username", username);
        appendIfSet(builder, "h5TitleColor", h5TitleColor);
        appendIfSet(builder, "redirectUri", redirectUri);
        appendIfSet(builder, "appId", appId);
        return builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }
}
