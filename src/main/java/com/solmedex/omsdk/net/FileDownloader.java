/*
 * Creates one shared instance on first use and passes each download on to ApiClient's instance,
 * which reports the outcome through the given callback.
 */
package com.solmedex.omsdk.net;

import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;

/**
 * Downloads a file to a path through ApiClient.downloadFile.
 */
public class FileDownloader {

    private static FileDownloader instance;

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(String url, String target, NetTaskCallBack back) {
        ApiClient.getInstance().downloadFile(url, target, back);
    }
}
