/*
 * Tracks the device's active network type by listening for connectivity broadcasts, and reports to
 * one listener only when the type string changes. A caller creates it with a context and listener,
 * calls start to register the receiver and stop to unregister it. Each broadcast runs
 * checkNetworkChange, which compares getNetworkType against the last reported value held in
 * networkType.
 */
package com.solmedex.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听wifi和移动网络之间的变化
 */
public class NetworkMonitor {
    private Context                   context;

    public NetworkMonitor(Context context, NetworkChangeListener listener) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityReceiver = new ConnectivityReceiver();
        this.listener = listener;
    }

    public void start() {
        register();
    }

    /**
     * Calling stop before start, or twice, does nothing extra because unregister checks the
     * registered flag first.
     */
    public void stop() {
        unregister();
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, intentFilter);
        connectivityReceiver.setRegistered(true);
    }

    private void unregister() {
        if (connectivityReceiver.isRegistered()) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver.setRegistered(false);
        }
    }

    private void checkNetworkChange() {
        String type = getNetworkType();
        // networkType starts as an empty string, so the first broadcast that yields a non-empty
        // type notifies. Later broadcasts notify only on a case-insensitive change, for example
        // WIFI to MOBILE.
        if (!type.equalsIgnoreCase(networkType)) {
            networkType = type;
            notifyListener();
        }
    }

    /**
     * Returns "NONE" when there is no connected active network, and "UNKNOWN" for an invalid type
     * or when the query throws SecurityException. Otherwise it returns the upper-cased type name,
     * such as "WIFI" or "MOBILE".
     */
    public String getNetworkType() {
        try {
            NetworkInfo aActiveInfo = connectivityManager.getActiveNetworkInfo();
            if (aActiveInfo != null && aActiveInfo.isConnected()) {
                if (ConnectivityManager.isNetworkTypeValid(aActiveInfo.getType())) {
                    return aActiveInfo.getTypeName().toUpperCase();
                } else {
                    return "UNKNOWN";
                }
            } else {
                return "NONE";
            }
        } catch (SecurityException e) {
            // Records that the system refused the network-state query.
            hasSecurityError = true;
            return "UNKNOWN";
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.changed(networkType);
        }
    }

    // member
    private final ConnectivityManager connectivityManager;
    private final ConnectivityReceiver connectivityReceiver;
    private String                    networkType    = "";
    private boolean                   hasSecurityError = false;
    private NetworkChangeListener     listener;

    // private class
    private class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Set by register and cleared by unregister, so unregisterReceiver runs only for a
         * receiver that register added.
         */
        private boolean registered  = false;

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        public boolean isRegistered() {
            return registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                checkNetworkChange();
            }
        }
    }

    public interface NetworkChangeListener {
        public void changed(String networkType);
    }
}
