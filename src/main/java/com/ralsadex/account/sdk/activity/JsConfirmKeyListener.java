/*
 * Key listener for the JavaScript confirm dialog; returning true for every key consumes them all,
 * so only the dialog's buttons settle it.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class JsConfirmKeyListener implements DialogInterface.OnKeyListener {
    final WebChromeHandler owner;

    JsConfirmKeyListener(WebChromeHandler owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
