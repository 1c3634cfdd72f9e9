/*
 * Receives the service's replies on the reply Messenger and passes each ACTIVITY_REQUEST_CODE
 * message to the session's onActivityResult with the client's context.
 */
package com.ralsadex.account.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.account.sdk.util.SdkConstants;

class ReplyHandler extends Handler {

    final MessengerClient client;

    ReplyHandler(MessengerClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SdkConstants.ACTIVITY_REQUEST_CODE:
                // msg.obj must be an Intent for this cast; missing extras become requestCode 0 and
                // resultCode -2.
                Intent data = (Intent) msg.obj;
                int requestCode = data.getIntExtra("requestCode", 0);
                int resultCode = data.getIntExtra("resultCode", -2);
                client.session.onActivityResult(client.context, requestCode, resultCode, data);
                break;

            default:
                // Other message codes go to Handler's default handling.
                super.handleMessage(msg);
        }
    }
}
