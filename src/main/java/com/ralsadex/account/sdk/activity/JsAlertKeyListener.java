/*
 * Key listener for the JavaScript alert dialog built in WebChromeHandler; returning true for every
 * key consumes every press, back included.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class JsAlertKeyListener implements DialogInterface.OnKeyListener {
    final WebChromeHandler owner;

    JsAlertKeyListener(WebChromeHandler owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
