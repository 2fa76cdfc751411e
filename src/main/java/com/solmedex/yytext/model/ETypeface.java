/*
 * Lists the selectable fonts, each pairing a display name with a relative font file path that the
 * getters return.
 */
package com.solmedex.yytext.model;

/**
 * 字体
 */
public enum ETypeface {
    defalut("默认","") ,
    //自己传入的开始
    style("站酷快乐体", "typeface/typeface_01.ttf");
    private String mName;
    private String mPath;

    ETypeface(String name, String path){
        mName = name;
        mPath = path;
    }
    public String getName(){
        return mName;
    }
    public String getPath(){
        return mPath;
    }
}
