/*
 * Stores the bound service's Messenger in the MessengerClient, resends a pending request, and
 * clears the Messenger on disconnect.
 */
package com.ralsadex.account.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerConnection implements ServiceConnection {

    final MessengerClient client;

    MessengerConnection(MessengerClient client) {
        this.client = client;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        client.serviceMessenger = new Messenger(service);
        // serviceMessenger is set first, so this sendRequest takes the sending branch instead of
        // binding again.
        if (client.pendingAction == MessengerClient.PENDING_CONNECT) {
            client.sendRequest();
        }
        client.pendingAction = 0;
    }

    public void onServiceDisconnected(ComponentName arg0) {
        client.serviceMessenger = null;
    }
}
