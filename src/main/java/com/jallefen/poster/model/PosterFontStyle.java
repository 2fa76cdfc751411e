/*
 * Holds a text style as strings for JSON and builds the matching Paint on demand.
 */
package com.jallefen.poster.model;

import android.graphics.Color;
import android.graphics.Paint;

import com.solmedex.yytext.util.FontManager;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PosterFontStyle implements Serializable {
    public String fontType;
    public String color;
    public String fontSize;
    public String alignment;
    /**
     * Defaults to true and is written by toJson; Poster's style parser does not read it back.
     */
    public boolean isAsset = true;

    private transient Paint mTextPaint;

    public JSONObject toJson() {
        Map<String, Object> theMap = new LinkedHashMap<String, Object>();
        theMap.put("fontType", fontType);
        theMap.put("color", color);
        theMap.put("fontSize", fontSize);
        theMap.put("alignment", alignment);
        theMap.put("isAsset", isAsset);
        return new JSONObject(theMap);
    }

    public Paint getTextPaint() {
        // Built once and cached. Because the field is transient, it is rebuilt after
        // deserialization. color must be accepted by Color.parseColor and fontSize must parse as a
        // float, or this throws.
        if (mTextPaint == null) {
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTypeface(FontManager.getInstance().getFont(fontType));
            mTextPaint.setColor(Color.parseColor(color));
            mTextPaint.setTextSize(Float.parseFloat(fontSize));
        }
        return mTextPaint;
    }
}
