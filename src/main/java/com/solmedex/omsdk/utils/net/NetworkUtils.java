/*
 * Sorts the active connection into four constants and turns that into an upload decision delivered
 * through canUpLoadListener. getNetworkType asks ConnectivityManager for the active NetworkInfo
 * and maps it, and checkNet and hasNet both build on that mapping. On WiFi checkNet answers at
 * once. With no network or a mobile link it shows a TipsDialog and answers only when the user
 * closes it, so callers must not assume the callback has run when checkNet returns.
 */
package com.solmedex.omsdk.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.dialog.TipsDialog;

public class NetworkUtils {


    /**
     * 检查网络，
     *
     * @param listener
     */
    public static void checkNet(Context context, final canUpLoadListener listener) {
        switch (NetworkUtils.getNetworkType(context)) {
            case NETWORK_TYPE_DISCONNECT:
                //没有网络
                LogUtil.w("==========没有网络");
                // Both buttons report false, so this dialog only informs the user and no upload
                // follows from it.
                TipsDialog tips = new TipsDialog(
                        context,
                        " 温馨提示",
                        "当前无可用网络，请检查网络连接",
                        new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                listener.onCanUpLoad(false);
                            }

                            @Override
                            public void onCancel() {
                                listener.onCanUpLoad(false);
                            }
                        }
                );
                tips.show();
                break;
            case NETWORK_TYPE_WIFI:
                //WIFI网络
                LogUtil.w("==========WIFI网络");
                listener.onCanUpLoad(true);
                break;
            case NETWORK_TYPE_WAP:
                //WAP网络
                LogUtil.w("==========WAP网络");
                // On a mobile link the user decides: confirm allows upload over mobile data and
                // cancel refuses it.
                TipsDialog wap = new TipsDialog(
                        context,
                        " 温馨提示",
                        "当前为无Wi-Fi状态，是否继续使用数据流量",
                        new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                listener.onCanUpLoad(true);
                            }

                            @Override
                            public void onCancel() {
                                listener.onCanUpLoad(false);
                            }
                        }
                );
                wap.show();
                break;
            case NETWORK_TYPE_NET:
                //NET网络
                LogUtil.w("==========NET网络");

                // Same prompt and outcome as the WAP case; the two mobile subtypes differ here
                // only in the log line.
                TipsDialog net = new TipsDialog(
                        context,
                        " 温馨提示",
                        "当前为无Wi-Fi状态，是否继续使用数据流量",
                        new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                listener.onCanUpLoad(true);
                            }

                            @Override
                            public void onCancel() {
                                listener.onCanUpLoad(false);
                            }
                        }
                );
                net.show();
                break;

            default:
                break;
        }

    }


    //没有连接
    public static final int NETWORK_TYPE_DISCONNECT = 0x00;
    //wifi连接
    public static final int NETWORK_TYPE_WIFI = 0x01;
    //使用wap上网
    public static final int NETWORK_TYPE_WAP = 0x02;
    //使用net上网
    public static final int NETWORK_TYPE_NET = 0x03;

    /**
     * 获取网络类型
     *
     * @param context
     */
    public static int getNetworkType(Context context) {
        // Starts as disconnected, so a null NetworkInfo or any type outside the switch, such as
        // Bluetooth or Ethernet, is reported as no network.
        int netType = NETWORK_TYPE_DISCONNECT;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        switch (nType) {
            case ConnectivityManager.TYPE_MOBILE:
                String extraInfo = networkInfo.getExtraInfo();
                // A mobile connection with no extra info is treated as WAP.
                if (StringUtils.isEmpty(extraInfo)) {
                    return NETWORK_TYPE_WAP;
                }
                // Compared case-insensitively: an extra info of "CMNET" lowercases to "cmnet" and
                // gives NETWORK_TYPE_NET, and any other non-empty value gives NETWORK_TYPE_WAP.
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETWORK_TYPE_NET;
                } else {
                    netType = NETWORK_TYPE_WAP;
                }
                break;

            case ConnectivityManager.TYPE_WIFI:
                netType = NETWORK_TYPE_WIFI;
                break;
        }
        return netType;
    }

    /**
     * Receives the upload decision; enable is true when uploading may proceed.
     */
    public interface canUpLoadListener {

        void onCanUpLoad(boolean enable);

    }


    public static boolean hasNet(Context context) {

        // Uses the same mapping as getNetworkType, so any mobile or WiFi link counts as a
        // network.
        return NetworkUtils.getNetworkType(context) != NETWORK_TYPE_DISCONNECT;
    }


}
