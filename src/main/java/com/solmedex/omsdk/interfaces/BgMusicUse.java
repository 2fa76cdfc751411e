package com.solmedex.omsdk.interfaces;

/**
 * Receives a chosen background track; every argument, including isOnline, is passed as a String.
 */
public interface BgMusicUse {

    /**
     * 添加MP3
     *
     * @param id         ID
     * @param localPath  本地地址
     * @param serverPath 下载地址
     * @param name       标题与内容
     * @param isOnline   是否使用在线
     */
    void onBgMusicUse(String id, String localPath, String serverPath, String name, String isOnline);
}
