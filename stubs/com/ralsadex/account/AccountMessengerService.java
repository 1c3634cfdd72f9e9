package com.ralsadex.account;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the account service app's messenger service (action
 * com.ralsadex.account.sdk.intent.accountmessenger), another app that can't be had here. It answers
 * a silent login request (message 32769) with the user signed in to its provider: a reply 32769
 * whose Intent carries the request's requestCode, RESULT_OK and that user's token extras, or
 * RESULT_CANCELED when nobody is signed in.
 */
public class AccountMessengerService extends Service {

    static final int MSG_SILENT_LOGIN = 32769;
    static final Uri PROVIDER_URI = Uri.parse("content://com.ralsadex.account.provider.PlatformProvider");

    /** The last request the SDK sent. */
    public Intent lastRequest;

    private final Messenger messenger = new Messenger(new RequestHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    class RequestHandler extends Handler {

        RequestHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_SILENT_LOGIN) {
                super.handleMessage(msg);
                return;
            }
            lastRequest = (Intent) msg.obj;
            Bundle token = getContentResolver().call(PROVIDER_URI, "getUserInfo", null, null);
            Intent result = new Intent();
            result.putExtra("requestCode", lastRequest.getIntExtra("requestCode", 0));
            result.putExtra("resultCode", token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
            if (token != null) {
                result.putExtras(token);
            }
            Message reply = Message.obtain(null, MSG_SILENT_LOGIN);
            reply.obj = result;
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                // the SDK went away; nobody to answer
            }
        }
    }
}
