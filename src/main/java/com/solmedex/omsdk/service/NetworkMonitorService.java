/*
 * Polls the device's network type every ten seconds on a Timer thread and passes it to every
 * registered listener on each tick, whether or not it changed. Listeners live in a static
 * synchronized map keyed by a caller-chosen string. Callers may add or remove them from any
 * thread, even while no service instance exists. The timer starts in onCreate and is cancelled in
 * onDestroy. Callbacks therefore run only while the service is alive, and always on the Timer
 * thread, not the main thread.
 */
package com.solmedex.omsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solmedex.omsdk.utils.net.NetworkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 类描述: 网络状况监听服务
 * </p>
 */
public class NetworkMonitorService extends Service {

    /**
     * Interval in milliseconds, so 10 * 1000 is ten seconds between checks.
     */
    private static final int CHECK_PERIOD = 10 * 1000;//检测事件间隔

    /**
     * Keyed by the given string; reusing a key replaces the earlier listener. The map is static,
     * so listeners outlive the service until removeOnNetworkListener takes them out.
     */
    public static void addOnNetworkListener(String time, OnNetworkListener listener) {
        mListeners.put(time, listener);
    }

    /**
     * Removing an absent key does nothing.
     */
    public static void removeOnNetworkListener(String time) {
        mListeners.remove(time);
    }

    public interface OnNetworkListener {
        /**
         * 无网络连接类型
         */
        public static final int NETTYPE_NONE = 0x00;
        /**
         * Wi-Fi网络连接类型
         */
        public static final int NETTYPE_WIFI = 0x01;
        /**
         * WAP网络连接类型
         */
        public static final int NETTYPE_CMWAP = 0x02;
        /**
         * NET网络连接类型
         */
        public static final int NETTYPE_CMNET = 0x03;

        /**
         * NetworkMonitorService 注册此方法
         *
         * @param netType 网络类型
         */
        void onNetWorkChanged(int netType);
    }

    /**
     * The synchronized wrapper makes single put and remove calls thread-safe. Iteration still
     * needs the explicit lock used in the task below.
     */
    private static Map<String, OnNetworkListener> mListeners = Collections.synchronizedMap(new HashMap<String, OnNetworkListener>());

    private Timer mTimer;
    /**
     * One TimerTask per service instance, because a TimerTask can be scheduled only once.
     */
    private TimerTask mTask = new TimerTask() {

        @Override
        public void run() {
            int curNetType = NetworkUtils.getNetworkType(NetworkMonitorService.this);
            if (mListeners != null) {
                // Iterating a synchronizedMap requires holding its lock. Listeners are called
                // while the lock is held, so other threads adding or removing listeners wait until
                // the loop ends. A listener that changes the map from inside its own callback
                // would break the iteration.
                synchronized (mListeners) {
                for (Map.Entry<String, OnNetworkListener> entry : mListeners.entrySet()) {
                    OnNetworkListener item = entry.getValue();
                    if (item != null) {
                        item.onNetWorkChanged(curNetType);
                    }
                }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        // The first check runs after a ten-second delay, not at creation. Later checks are spaced
        // ten seconds apart with fixed delay.
        mTimer.schedule(mTask, CHECK_PERIOD, CHECK_PERIOD);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is meant only to be started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops future checks, but registered listeners stay in the static map.
        mTimer.cancel();
    }
}
