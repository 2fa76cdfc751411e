/*
 * Turns each received broadcast into a yes/no upload signal: it reads the current network type
 * through NetworkUtils and tells the registered listener false when disconnected and true
 * otherwise, so setCanUpLoadListener must be called before any broadcast arrives.
 */
package com.solmedex.omsdk.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyNetworkReceiver extends BroadcastReceiver {

    NetworkUtils.canUpLoadListener listener;

    public MyNetworkReceiver() {
    }

    public void setCanUpLoadListener(NetworkUtils.canUpLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_TYPE_DISCONNECT) {
            listener.onCanUpLoad(false);
        } else {
            listener.onCanUpLoad(true);
        }
    }
}
