package com.solmedex.omsdk.models.draft.enumerate;

/**
 * 音乐来源
 */
public enum EMusicFrom {
    /**
     * Constant names are lowercase, and name() and valueOf() use them exactly as written.
     */
    sys, //系统
    cloud,//云端
    local//本地
}
