/*
 * Chrome client for ProgressWebView that drives its progress bar from load progress and shows
 * JavaScript alert and confirm calls as native dialogs. Each dialog gets listeners that settle the
 * page's JsResult: OK confirms, Cancel cancels, and a key listener swallows every key, so the
 * page's script waits until a button is pressed.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeHandler extends WebChromeClient {
    final ProgressWebView host;

    public WebChromeHandler(ProgressWebView host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {// 如果加载完成，则进行隐藏
            host.progressBar.setVisibility(View.GONE);
        } else {// 否则现实正在加载的progressBar
            if (host.progressBar.getVisibility() == View.GONE) {
                host.progressBar.setMax(100);
                host.progressBar.setVisibility(View.VISIBLE);
            }
            host.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The view's context must be an Activity, because the dialog is built on it.
        final Activity owner = (Activity) view.getContext();
        // A dialog cannot be shown on a finishing Activity. The call is settled as cancelled so the
        // page's script goes on, and returning true tells WebView it is handled, so no default
        // dialog appears.
        if (null == owner || owner.isFinishing()) {
            result.cancel();
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setTitle("Notification")
                .setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result));
        builder.setOnKeyListener(new JsAlertKeyListener(this));
        builder.setCancelable(false);//不接收用户返回按钮操作
        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        final Activity owner = (Activity) view.getContext();
        // Same finishing-Activity check as for alerts: the confirm is settled as cancelled and
        // reported as handled.
        if (null == owner || owner.isFinishing()) {
            result.cancel();
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setTitle("Notification")
                .setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
        builder.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result));
        builder.setOnKeyListener(new JsConfirmKeyListener(this));
        AlertDialog dialog = builder.create();
        // Outside touches are ignored and the key listener consumes keys, so only OK or Cancel
        // settles the result.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }
}
