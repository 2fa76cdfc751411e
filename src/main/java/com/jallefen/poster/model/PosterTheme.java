/*
 * Describes one poster theme: a name, a thumbnail, a supported size and the list of picture and
 * text elements read from config.json under the theme's path. parseConfig reads that file and
 * fills the fields. The getters then pick elements by layerIndex, where 0 marks the background
 * picture and Integer.MAX_VALUE the front picture. getSketchPadType turns the dimension string
 * into a canvas ratio.
 */
package com.jallefen.poster.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosterTheme implements Serializable {

    private static final String TAG = "PosterTheme";
    private static final String CONFIG_NAME = "config.json";

    /**
     * 主题名称
     */
    public String name;

    /**
     * 主题缩略图
     */
    public String thumbnail;

    /**
     * 主题所在路径，配置文件位于其下
     */
    public String url;

    /**
     * 主题要素列表
     */
    public List<PosterElement> element;

    /**
     * 支持的尺寸
     */
    public String dimension;

    /**
     * 主题是否asset资源 默认是
     */
    public boolean isAsset = true;

    public PosterTheme(String url) {
        this.url = url;
    }

    /**
     * A missing or empty dimension, or "vertical", gives 9:16, and "horizontal" gives 16:9. Any
     * other value, such as "square", gives 1:1; case is ignored.
     */
    public ESketchPadType getSketchPadType(){
        if(TextUtils.isEmpty(dimension)){
            return ESketchPadType.TYPE_9_16;
        }

        if(dimension.equalsIgnoreCase("horizontal")){
            return ESketchPadType.TYPE_16_9;
        }
        if(dimension.equalsIgnoreCase("vertical")){
            return ESketchPadType.TYPE_9_16;
        }

        return ESketchPadType.TYPE_1_1;
    }

    /**
     * Returns the url of the first picture element on layer 0, or "" if there is none. Every
     * layerIndex met before it must parse as an integer, because Integer.valueOf runs before the
     * type check.
     */
    public String getBgUrl(){
        int index = 0;
        String path = "";
        for(PosterElement element : this.element){
            index = Integer.valueOf(element.layerIndex);
            if(element instanceof PosterPicElement
                    && index == 0){
                path = ((PosterPicElement) element).url;
                break;
            }
        }
        return path;
    }

    /**
     * The front picture is the first picture element whose layerIndex equals Integer.MAX_VALUE;
     * returns null if there is none.
     */
    public PosterPicElement getFrontImgElement() {
        int index = 0;
        for(PosterElement element : this.element){
            index = Integer.valueOf(element.layerIndex);
            if(element instanceof PosterPicElement
                    && index == Integer.MAX_VALUE){
                return ((PosterPicElement) element);
            }
        }
        return null;
    }

    /**
     * Same search as getFrontImgElement, but returns the element's url, or "" if there is none.
     */
    public String getFrontImgUrl(){
        int index = 0;
        for(PosterElement element : this.element){
            index = Integer.valueOf(element.layerIndex);
            if(element instanceof PosterPicElement
                    && index == Integer.MAX_VALUE){
                return ((PosterPicElement) element).url;
            }
        }
        return "";
    }

    /**
     * 同步调用，解析海报主题的配置文件
     */
    public void parseConfig(Context context) {
        // url is a prefix with no separator added, so it must end in a slash; for example,
        // "poster/xmas/" reads "poster/xmas/config.json".
        String ckey = url + CONFIG_NAME;
        String json = FileUtils.readAssetText(context, ckey);
        Log.d(TAG, "PosterTheme PosterTheme json:" + json);
        // Parsing runs only while name, thumbnail or element is unset; a theme that already has
        // all three keeps them, though the file is still read above.
        if(name == null || thumbnail == null || element == null){
            parse(json);
        }
    }

    private void parse(String json){
        // A missing dimension stays null, which getSketchPadType reads as 9:16. Any other missing
        // key or bad JSON is logged; name and thumbnail assigned before the failure stay set, and
        // the theme is left without elements.
        try {
            JSONObject jo = new JSONObject(json);
            this.name = jo.getString("name");
            this.thumbnail = jo.getString("thumbnail");

            // 非空主题且不是节日主题时，统一使用通用缩略图
            if(!isEmptyTheme()){
                if(!thumbnail.contains("xmas")
                        && !thumbnail.contains("winter_solstice")
                        && !thumbnail.contains("spring_fest")){
                    thumbnail = "poster/common_person.png";
                }
            }

            this.dimension = jo.optString("dimension", null);

            JSONArray ja = jo.getJSONArray("element");
            this.element = new ArrayList<>();
            JSONObject jsonObject;
            for (int i = 0; i < ja.length(); i++) {
                jsonObject = ja.getJSONObject(i);
                // parsePosterElement returns null for an empty type, and that null goes into the
                // list as it is.
                PosterElement posterElement = parsePosterElement(jsonObject);
                this.element.add(posterElement);
            }
        } catch (Exception e) {
            Log.e(TAG, "PosterTheme " + e.getMessage());
            this.element = new ArrayList<>();
        }
    }

    /**
     * A "font" type, in any case, builds a text element with its text, size and font style; every
     * other type builds a picture element with filter and url. The shared fields follow, and any
     * missing key throws, which parse catches for the whole theme.
     */
    private PosterElement parsePosterElement(JSONObject json) throws Exception {
        JSONObject jo = json;
        String type = jo.getString("type");
        if(TextUtils.isEmpty(type)){
            Log.e(TAG,"PosterTheme poster element type is null! parsePosterElement Exception");
            return null;
        }
        PosterElement instance = null;
        if(type.equalsIgnoreCase("font")){
            PosterTextElement data = new PosterTextElement();
            data.text = jo.getString("text");
            data.initHeight= jo.getInt("initHeight");
            data.initWidth = jo.getInt("initWidth");
            data.fontStyle = parsePostFontStyle(jo.getJSONObject("fontStyle"));
            instance = data;
        }else{
            PosterPicElement data = new PosterPicElement();
            data.filter = jo.getString("filter");
            data.url = jo.getString("url");
            instance = data;
        }
        //主题要素公共属性
        instance.layerIndex = jo.getString("layerIndex");

        instance.elementId = jo.getString("elementId");
        instance.locationX = jo.getString("locationX");
        instance.locationY = jo.getString("locationY");
        instance.rotation = jo.getString("rotation");
        instance.scaleX = jo.getString("scaleX");
        instance.scaleY = jo.getString("scaleY");
        return instance;
    }

    /**
     * All four keys are required; isAsset is not read here.
     */
    private PosterFontStyle parsePostFontStyle(JSONObject json) throws Exception {
        PosterFontStyle fontStyle = new PosterFontStyle();
        fontStyle.fontSize = json.getString("fontSize");
        fontStyle.color = json.getString("color");
        fontStyle.fontType = json.getString("fontType");
        fontStyle.alignment = json.getString("alignment");
        return fontStyle;
    }

    private boolean isEmptyTheme(){
        // Any url containing "empty", such as "poster/empty_1/", counts as the empty theme.
        if(url.contains("empty")){
            return true;
        }else {
            return false;
        }
    }
}
