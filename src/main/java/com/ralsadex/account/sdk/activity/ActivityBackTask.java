/*
 * Runnable that calls onBackPressed on the given activity, so back navigation can be posted to the
 * UI thread.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;

class ActivityBackTask implements Runnable {

	final JsInterfaceHelper owner;
	final Activity activity;

	ActivityBackTask(JsInterfaceHelper owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onBackPressed();
	}
}
