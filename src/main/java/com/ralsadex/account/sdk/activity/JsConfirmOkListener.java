/*
 * Click handler for the confirm dialog's OK button; it confirms the pending JsResult, so the
 * page's confirm() call yields true and the script goes on.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
    final WebChromeHandler owner;
    final JsResult result;

    JsConfirmOkListener(WebChromeHandler owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
