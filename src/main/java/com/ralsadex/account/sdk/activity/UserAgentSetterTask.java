/*
 * Runnable that, when run, replaces the user-agent string on the web view of the activity behind
 * the given JSInterface with the string captured at construction.
 */
package com.ralsadex.account.sdk.activity;

class UserAgentSetterTask implements Runnable {
    final WebActivity.JSInterface jsInterface;
    final String userAgent;

    UserAgentSetterTask(WebActivity.JSInterface jsInterface, String userAgent) {
        this.jsInterface = jsInterface;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        jsInterface.activity.webView.getSettings().setUserAgentString(userAgent);
    }
}
