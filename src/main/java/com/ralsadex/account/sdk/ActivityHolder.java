package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity-based implementation of ActivityHost.
 */
class ActivityHolder implements ActivityHost {
    /**
     * Strong references to the activity and request live as long as this holder.
     */
    final Activity activity;
    final AuthorizationRequest request;

    ActivityHolder(AuthorizationRequest request, Activity activity) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The result arrives in this activity's onActivityResult with the same request code.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
