/*
 * Runnable that rebuilds the activity's web view, releasing the current one before creating its
 * replacement.
 */
package com.ralsadex.account.sdk.activity;

class WebActivityRefreshTask implements Runnable {
    final WebActivity activity;

    WebActivityRefreshTask(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.releaseWebView();
        activity.createWebView();
    }
}
