/*
 * Click handler for the alert dialog's OK button; it confirms the page's pending JsResult, which
 * lets the script waiting on the alert continue.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener {
    final WebChromeHandler owner;
    final JsResult result;

    JsAlertOkListener(WebChromeHandler owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
