/*
 * Talks to an account service over a bound Messenger. When no service Messenger exists,
 * sendRequest binds first, and MessengerConnection stores the Messenger and calls sendRequest
 * again if a connect is pending. The message names replyMessenger as its reply target, so the
 * answer arrives in ReplyHandler and goes on to AccountSession.onActivityResult. serviceMessenger,
 * pendingAction, context and session are shared with those two classes.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralsadex.account.sdk.util.IntentUtils;
import com.ralsadex.account.sdk.util.PackageUtils;
import com.ralsadex.account.sdk.util.SdkConstants;

public class MessengerClient {

    /**
     * Marks that a request is waiting for the binding to finish; 0 means nothing is pending.
     */
    public static final int PENDING_CONNECT = 0x6001;

    int pendingAction;
    Messenger serviceMessenger = null;
    /**
     * Created with the client, so the ReplyHandler takes the Looper of the constructing thread and
     * replies run on that thread.
     */
    final Messenger replyMessenger = new Messenger(new ReplyHandler(this));
    private boolean bound;
    private ServiceConnection connection = new MessengerConnection(this);
    Context context;
    AccountSession session;

    public MessengerClient(Context context, AccountSession session) {
        this.context = context;
        this.session = session;
    }

    void bindService() {
        Intent intent = new Intent();
        // The bind action depends on whether the package named here is installed.
        boolean installed = PackageUtils.isPackageInstalled(context, "com.ralsadex.sso.accountservice");
        if (installed) {
            intent.setAction("com.ralsadex.sso.accountservice.accountmessenger");
        } else {
            intent.setAction("com.ralsadex.account.sdk.intent.accountmessenger");
        }

        Intent serviceIntent = IntentUtils.toExplicitIntent(context, intent);
        // bound keeps the result of bindService, so unbindService acts only after a successful
        // bind, and a second unbind call does nothing.
        bound = this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    void unbindService() {
        if (bound) {
            this.context.unbindService(connection);
            bound = false;
        }
    }

    void sendRequest() {
        if (serviceMessenger == null) {
            // Nothing is sent yet; onServiceConnected sees PENDING_CONNECT and calls sendRequest
            // again once serviceMessenger is set.
            pendingAction = PENDING_CONNECT;
            bindService();
        } else {
            pendingAction = 0;
            try {
                // The same code must come back in the reply handled in ReplyHandler.
                Message message = Message.obtain(null, SdkConstants.ACTIVITY_REQUEST_CODE);
                message.replyTo = replyMessenger;

                Intent intent = new Intent();
                final AuthorizationRequest currentRequest = session.getPendingRequest();
                if (null != currentRequest) {
                    intent.putExtra("requestCode", currentRequest.getRequestCode());
                }
                intent.putExtra("APP_ID", session.getAppId());
                intent.putExtra("PACKAGE_NAME", this.context.getPackageName());
                message.obj = intent;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                // The service is gone: the login fails with -1 instead of waiting for a reply.
                session.finishAuth(null, -1);
            }
        }
    }
}
