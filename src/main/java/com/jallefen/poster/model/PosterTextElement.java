/*
 * Holds one text layer of a poster: the string, its font style and the transform fields shared
 * with other elements. syncDataFromUI reads them back from a MovableText on screen, and toJson
 * writes them with type "font". doDraw rebuilds a fresh MovableText from the stored strings to
 * paint onto the output canvas.
 */
package com.jallefen.poster.model;

import android.graphics.Canvas;

import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.movable.MovableText;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PosterTextElement extends PosterElement implements Serializable {
    public String text;
    public PosterFontStyle fontStyle = new PosterFontStyle();

    private transient MovableText movableText;

    /**
     * Defaults used when no font style is parsed: size 48, black, default typeface.
     */
    public PosterTextElement() {
        fontStyle.fontSize = "48";
        fontStyle.color = "#000000";
        fontStyle.fontType = ETypeface.defalut.getPath();
    }

    @Override
    public void syncDataFromUI() {
        // The base call fills the shared fields first. The text fields and rotation are then taken
        // from the MovableText, and the rotation set here replaces any value the base call stored.
        super.syncDataFromUI();
        if(movable != null && movable instanceof MovableText){
            MovableText moveableText = (MovableText) movable;
            text = moveableText.getText();
            if(fontStyle == null){
                fontStyle = new PosterFontStyle();
            }
            fontStyle.color = moveableText.getTextColor();
            fontStyle.fontSize = moveableText.getTextSize() + "";
            fontStyle.fontType = moveableText.getFontTypeUrl();
            fontStyle.isAsset = moveableText.isAssetFontType();
            this.rotation = moveableText.getRotation() + "";
        }

    }

    /**
     * fontStyle must be non-null here, because its toJson is called directly.
     */
    public JSONObject toJson(){
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("elementId",this.elementId);
        params.put("type","font");
        params.put("locationX",this.locationX);
        params.put("locationY",this.locationY);
        params.put("scaleX",this.scaleX);
        params.put("scaleY",this.scaleY);
        params.put("rotation",this.rotation);
        params.put("layerIndex",this.layerIndex);
        params.put("text",this.text);
        params.put("fontStyle",this.fontStyle.toJson());
        params.put("initWidth",this.initWidth);
        params.put("initHeight",this.initHeight);

        return new JSONObject(params);
    }


    @Override
    public void doDraw(Canvas canvas) {
        float transX = Float.parseFloat(this.locationX);
        float transY = Float.parseFloat(this.locationY);

        float scaleX = Float.parseFloat(this.scaleX);
        float scaleY = Float.parseFloat(this.scaleY);

        float combineRatio = (float)Poster.POSTER_OUTPUT_HEIGHT / movable.sketchpadHeight;


        movableText = new MovableText(null, text, initWidth, initHeight);
        if(fontStyle != null){
            movableText.setTextColor(fontStyle.color);
            movableText.setTextSize(Float.parseFloat(fontStyle.fontSize));
            movableText.setTextFontType(fontStyle.fontType, fontStyle.isAsset);
        }
        movableText.setText(text);
        movableText.setScale(scaleX, scaleY, transX, transY);
        movableText.setRotation(Integer.parseInt(rotation), false);
        movableText.setCombineRatio(combineRatio);
        movableText.combineDraw(canvas);
    }

    @Override
    protected boolean isNeedConcatMatrix() {
        return false;
    }
}
