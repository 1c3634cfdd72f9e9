package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Host through which an AuthorizationRequest starts activities and reaches its activity.
 */
interface ActivityHost {

    /**
     * The request code comes back with the result so the caller can match it.
     */
    void startActivityForResult(Intent intent, int requestCode);

    Activity getActivity();
}
