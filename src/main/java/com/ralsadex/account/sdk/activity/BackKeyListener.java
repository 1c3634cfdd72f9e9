package com.ralsadex.account.sdk.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * Sends the WebView's back key to the activity's onBackPressed, once a press.
 */
class BackKeyListener implements View.OnKeyListener {
    final WebActivity activity;

    BackKeyListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.onBackPressed();
        }
        return true;
    }
}
