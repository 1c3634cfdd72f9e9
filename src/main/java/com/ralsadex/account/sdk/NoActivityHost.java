package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * ActivityHost without an Activity: activities start from the application context as a new task,
 * so no result comes back to a requestCode.
 */
class NoActivityHost implements ActivityHost {
    final AuthorizationRequest request;

    NoActivityHost(AuthorizationRequest request) {
        this.request = request;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AccountSession.getAppContext().startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return null;
    }
}
