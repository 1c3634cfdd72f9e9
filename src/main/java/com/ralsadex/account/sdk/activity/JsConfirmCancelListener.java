/*
 * Click handler for the confirm dialog's Cancel button; it cancels the pending JsResult, so the
 * page's confirm() call yields false.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    final WebChromeHandler owner;
    final JsResult result;

    JsConfirmCancelListener(WebChromeHandler owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
