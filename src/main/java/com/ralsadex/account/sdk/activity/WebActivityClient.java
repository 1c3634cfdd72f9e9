/*
 * WebView client for WebActivity: it keeps navigation in the same view, sends mailto links to a
 * mail app, logs page start and finish, and cancels loads that hit SSL errors.
 */
package com.ralsadex.account.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.account.sdk.Log2;

class WebActivityClient extends WebViewClient {
    final WebActivity activity;

    WebActivityClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("URL", url);
        if (url.startsWith("mailto:")) {//启用邮箱
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Log2.error("WebActivity", e);
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log2.debug("WebActivity", "onPageStarted url = %s", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log2.debug("WebActivity", "onPageFinished url = %s", url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.i("onReceivedSslError", "onReceivedSslError");
        // Cancelling the handler stops the load, so a page with any SSL error is never shown.
        handler.cancel();
    }
}
