package com.solmedex.omsdk.interfaces;

/**
 * All values arrive as Strings, including duration in seconds and size in bytes; parse them before
 * doing arithmetic.
 */
public interface ISaveMp3Data {

    /**
     * 保存MP3操作
     *
     * @param filePath  文件路径
     * @param type      类型 0默认 1语音 2自定义音乐 3在线音乐
     * @param isCollect 是否收藏:0-不收藏；1-收藏；2-删除收藏
     * @param duration  文件时长 以秒为单位
     * @param fileSize  文件大小 以B为单位
     */
    void onSaveMp3Data(String filePath, String title, String type, String isCollect, String duration, String fileSize, String originalId);
}
