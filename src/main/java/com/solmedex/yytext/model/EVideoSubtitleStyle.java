/*
 * Enumerates the subtitle animation styles for video editing, each constant holding only a display
 * name that getName returns.
 */
package com.solmedex.yytext.model;

/**
 * 视频编辑 字幕动画
 */
public enum EVideoSubtitleStyle {

    style0("无"),
    style1("掉落"),
    style2("闪现"),
    style3("逐字出现"),
    style4("彩虹"),
    style6("描边字幕"),
    style7("左右开花"),
    style8("向上"),
    style9("向下"),
    style10("黑板擦"),
    style11("VideoColorBoard"),
    style12("动感主标题"),
    style13("动感副标题"),
    style14("涂鸦"),
    style15("炫彩主标题"),
    style16("炫彩副标题"),
    /**
     * styleScroll is declared between style16 and style17, so ordinal order does not follow the
     * numeric suffixes.
     */
    styleScroll("文字滚动"),
    style17("logo");

    private String mName;

    EVideoSubtitleStyle(String name){
        mName = name;
    }
    public String getName(){
        return mName;
    }
}
