/*
 * Recorder timeline states, each with an int code; none uses -1.
 */
package com.solmedex.omsdk.models;

/***
 * 录影时间轴状态
 *
 */
public enum ERecorderStatus {

    none(-1),
    red(1),// 录影中
    green(2),//就绪准备
    blue(3);// 录影暂停

    public int value;

    ERecorderStatus(int value) {
        this.value = value;
    }

}
