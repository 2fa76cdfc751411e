/*
 * Describes one audio clip for combining: its path, its role as background or voice-over, its
 * volume, its start offset and its duration in milliseconds, with derived values computed lazily.
 */
package com.jallefen.combine;

import android.text.TextUtils;

import java.io.File;

import org.wysaid.view.MediaInfo;

public class CombineSoundModel {

    public String url; //本地配乐需要的url地址

    public boolean isBgSound; //标识是否是背景音乐
    public boolean isVoiceOver; //标识是否是录音
    public boolean isLoop; //标识是否需要循环配乐
    public String startPos = "00:00:00"; //如果是录音剪辑,开始时间的位置,默认为00:00:00
    public float soundRate = 1; //音量

    public boolean isReadyToCombine; //标识是否已经准备好去合成
    public String outputUrl; //标识合成视频或音频时,存放的路径
    public int duration; //标识此音频的播放时间,单位毫秒

    public int startVideoAudioIndex = 0; //表示开始配乐前视频已有声音的个数

    public int startVideoAudioDuration = 0; //视频已有音频的插入时间点，用于配乐

    public int soundTime; //用户标识本地配乐时,页面显示的

    public boolean shouldCrop = false;
    public boolean isAsset = false;

    final String equal99Value = "0.99";

    private int startPosition; //进行音频合成在合成起始地址的偏移量

    private int endPosition; //合成音频的结束位置

    private String backFix=".aac";

    public CombineSoundModel() {

    }

    /**
     * A rate of 0 is changed in place to 0.001 before being returned.
     */
    public float getSoundRate() {
        if(soundRate==0){
            soundRate=0.001f;
        }
        return soundRate;
    }

    /**
     * The field starts as ".aac" and is not reassigned elsewhere, so the extension is read from
     * url only if the field is null.
     */
    public String backFix() {
        if(backFix == null) {
            backFix = url.substring(url.lastIndexOf("."));
        }
        return backFix;
    }

    public boolean isExist() {
        return url != null && new File(url).exists();
    }


    public void initSounrDuration() {
        if(duration == 0 && !isAsset) {
            duration = MediaInfo.getInstance().getDuration(url);
        }
    }

    public boolean hasDelay() {
        return !TextUtils.isEmpty(startPos) && !startPos.equals("00:00:00");
    }

    /**
     * Parses "HH:MM:SS" into milliseconds, e.g. "00:01:30" gives 90000. A value of 0 means not yet
     * computed, so a zero start is reparsed on every call.
     */
    public int startPosition() {
        if(startPosition == 0) {
            String[] startPosStr = startPos.split(":");
            startPosition = Integer.valueOf(startPosStr[0]) * 3600
                    + Integer.valueOf(startPosStr[1]) * 60
                    + Integer.valueOf(startPosStr[2]);
            startPosition *= 1000;
        }
        return startPosition;
    }

    /**
     * Cached after the first call, so later changes to duration or startPos are not reflected.
     */
    public int endPosition() {
        if(endPosition == 0) {
            if(startPosition == 0) {
                startPosition();
            }
            if("00:00:00".equals(startPos)) {
                endPosition = duration;
            } else {
                endPosition = startPosition + duration;
            }
        }
        return endPosition;
    }

    public boolean hasAdjustVolume() {
        String temp = String.valueOf(soundRate);
        // String.valueOf(0.99f) is "0.99", so 0.99 counts as unchanged just like 1.0; zero and
        // negative rates also skip adjustment.
        if(soundRate > 0 && !equal99Value.equals(temp) && soundRate != 1.0f) {
            return true;
        }
        return false;
    }

    public String getRelaUrl() {
        if(url == null) {
            return "";
        }
        // Keeps the separator, e.g. "/sd/res/a.aac" gives "/a.aac"; a path without a separator is
        // returned whole.
        return url.substring(Math.max(0, url.lastIndexOf(File.separator)));
    }

    @Override
    public String toString() {
        return "url:"+getRelaUrl()+" isBgSound:"+isBgSound+" isVoiceOver:"+isVoiceOver+" duration:"+duration+" soundRate:"+soundRate;
    }
}
