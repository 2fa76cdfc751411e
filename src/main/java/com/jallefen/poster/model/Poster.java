/*
 * Holds a poster document: metadata plus an ordered list of elements whose order is also their
 * draw order. A poster is either created fresh, with a random id and a timestamp name, or loaded
 * from a JSON file, and it is written back with store. Layer strings carry meaning: "0" marks the
 * unique background picture, Integer.MAX_VALUE as a string marks the front picture, and other
 * elements get rising numbers from a counter. getBgElement and getFrontImgElement find these
 * special layers for compositing.
 */
package com.jallefen.poster.model;

import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Poster implements Serializable {
    public final static String TAG = "Poster";
    /**
     * The counter is static, so every Poster in the process shares it and it is never reset. For
     * example, two elements added to poster A get 1 and 2, and the first element added to poster B
     * gets 3.
     */
    private static int layerIndex = 1;
    /**
     * PosterElement.syncDataFromUI uses the height as the reference when it scales UI coordinates.
     */
    public static int POSTER_OUTPUT_WIDTH = 720;
    public static int POSTER_OUTPUT_HEIGHT = 1280;
    public boolean hasExported;
    public String exportQuality;
    public String exportPath;
    public boolean isEmpty;
    public String id;
    public String name;
    public String createTime;
    public String updateTime;
    public String dimension;
    public List<String> label;
    public List<PosterElement> element;

    public Poster() {
        hasExported = false;
        exportQuality = "normal";
        isEmpty = false;
        // A fresh poster gets a random id, and its name and both timestamps share one formatted
        // date string.
        id = UUID.randomUUID().toString();
        name = DateTimeUtils.getUserDate("yyyy-MM-dd HH:mm:ss");
        createTime = name;
        updateTime = name;
    }

    public Poster(String config) {
        hasExported = false;
        exportQuality = "normal";
        isEmpty = false;
        // config is a file path. Parse errors are only logged, so fields set before the failing
        // key keep their values and the rest stay at their defaults or null.
        parse(config);
    }

    public String toString() {
        return "id:" + id + " name:" + name;
    }

    protected int getLayerIndex() {
        // Post-increment: the method returns the current value, then advances the counter.
        return layerIndex++;
    }

    /**
     * 根据当前的长宽比类型
     * @return
     */
    public ESketchPadType getSketchPadType() {
        // Matching is case-insensitive. A missing dimension counts as vertical (9:16),
        // "horizontal" gives 16:9, and any other non-empty value gives 1:1.
        if (TextUtils.isEmpty(dimension)) {
            return ESketchPadType.TYPE_9_16;
        }
        if (dimension.equalsIgnoreCase("horizontal")) {
            return ESketchPadType.TYPE_16_9;
        } else if (dimension.equalsIgnoreCase("vertical")) {
            return ESketchPadType.TYPE_9_16;
        } else {
            return ESketchPadType.TYPE_1_1;
        }
    }

    /**
     * 获取当前海报的底图对象
     * @return
     */
    public PosterPicElement getBgElement() {
        // Returns the first picture element whose parsed layer is 0. element must be non-null, and
        // a non-numeric layerIndex makes layer() throw NumberFormatException.
        for (int i = 0; i < element.size(); i ++) {
            if (element.get(i) instanceof PosterPicElement && element.get(i).layer() == 0) {
                return (PosterPicElement) element.get(i);
            }
        }
        return null;
    }

    /**
     * 获取海报最顶层图片元素
     * @return
     */
    public PosterPicElement getFrontImgElement() {
        for (int i = 0; i < element.size(); i ++) {
            // Compares strings, so only an exact "2147483647", the string form of
            // Integer.MAX_VALUE, matches.
            if (element.get(i) instanceof PosterPicElement && element.get(i).layerIndex.equalsIgnoreCase(Integer.MAX_VALUE + "")) {
                return (PosterPicElement) element.get(i);
            }
        }
        return null;
    }

    /***
     * 添加一个元素
     * @param pe
     */
    public void addElement(PosterElement pe) {
        if (element == null) {
            element = new ArrayList<PosterElement>();
        }
        // A caller-supplied layerIndex is kept; only a null one takes the next counter value.
        if (pe.layerIndex == null) {
            pe.layerIndex = "" + getLayerIndex();
        }
        // The background stays unique: if one exists, only its url is replaced and the new element
        // is discarded. A layer "0" element must be a PosterPicElement, otherwise the cast throws.
        if (pe.layerIndex.equalsIgnoreCase("0")) {
            PosterPicElement oldBgElement = getBgElement();
            if (oldBgElement == null) {
                element.add(pe);
                return;
            }
            oldBgElement.url = ((PosterPicElement) pe).url;
            return;
        }
        element.add(pe);
    }

    /**
     * The element is appended and numbered afterwards; the returned random elementId is the key
     * for getElement.
     */
    public String addPicElement(String url, int initWidth, int initHeight) {
        PosterPicElement pe = new PosterPicElement();
        pe.url = url;
        pe.initHeight = initHeight;
        pe.initWidth = initWidth;
        if (element == null) {
            element = new ArrayList<PosterElement>();
        }
        element.add(pe);
        pe.layerIndex = "" + getLayerIndex();
        return pe.elementId;
    }

    /**
     * No size is set here, so initWidth and initHeight stay 0.
     */
    public String addTextElement(String text) {
        PosterTextElement pe = new PosterTextElement();
        pe.text = text;
        if (element == null) {
            element = new ArrayList<PosterElement>();
        }
        element.add(pe);
        pe.layerIndex = "" + getLayerIndex();
        return pe.elementId;
    }

    public PosterElement getElement(String elementId) {
        // Linear search by exact id; returns null when nothing matches.
        for (int i = 0; i < element.size(); i ++) {
            if (element.get(i).elementId.equals(elementId)) {
                return element.get(i);
            }
        }
        return null;
    }

    public String addTextElement(String text, Movable mv) {
        PosterTextElement pe = new PosterTextElement();
        // The size is copied from the Movable, and the Movable is kept so syncDataFromUI can read
        // its transform later.
        pe.initWidth = mv.getWidth();
        pe.initHeight = mv.getHeight();
        pe.text = text;
        pe.movable = mv;
        if (element == null) {
            element = new ArrayList<PosterElement>();
        }
        element.add(pe);
        pe.layerIndex = "" + getLayerIndex();
        return pe.elementId;
    }

    public void parse(String config) {
        // Reads the whole file as text; any exception from here on, such as bad JSON or a missing
        // key, is caught and logged.
        String jsonStr = FileUtils.readFileText(config);
        Log.d(TAG, "Poster jsonStr:" + jsonStr);
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            parse(jObj);
        } catch (Exception e) {
            Log.e(TAG, "Poster exception:" + e.getMessage());
        }
    }

    private void parse(JSONObject jObj) throws Exception {
        // getString and getBoolean throw when a key is absent, so these keys are required; only
        // isEmpty and dimension are optional.
        id = jObj.getString("id");
        name = jObj.getString("name");
        hasExported = jObj.getBoolean("hasExported");
        createTime = jObj.getString("createTime");
        updateTime = jObj.getString("updateTime");
        exportQuality = jObj.getString("exportQuality");
        exportPath = jObj.getString("exportPath");
        if (jObj.has("isEmpty")) {
            isEmpty = jObj.getBoolean("isEmpty");
        } else {
            isEmpty = false;
        }

        if (jObj.has("dimension")) {
            dimension = jObj.getString("dimension");
        } else {
            // A loaded poster without dimension is set to "vertical", while new Poster() leaves it
            // null; getSketchPadType maps both cases to 9:16.
            dimension = "vertical";
        }

        // getJSONArray throws when the key is absent, so "label" and "element" are required too.
        JSONArray jLabelArr = jObj.getJSONArray("label");
        label = new ArrayList<String>();
        if (jLabelArr != null) {
            for (int i = 0; i < jLabelArr.length(); i ++) {
                label.add(jLabelArr.getString(i));
            }
        }

        JSONArray jElementArr = jObj.getJSONArray("element");
        element = new ArrayList<PosterElement>();
        if (jElementArr != null) {
            for (int i = 0; i < jElementArr.length(); i ++) {
                // File order is kept, and since compositing draws in list order, it is also the
                // draw order.
                element.add(parsePosterElement(jElementArr.getJSONObject(i)));
            }
        }
    }

    private PosterElement parsePosterElement(JSONObject jObj) throws Exception {
        PosterElement p;
        String type = jObj.getString("type");
        if (TextUtils.isEmpty(type)) {
            Log.e(TAG, "Poster poster element type is null! parsePosterElement Exception");
            return null;
        }

        // The type match is case-insensitive: "font" builds a text element with a font style, and
        // any other type builds a picture element with filter and url.
        if (type.equalsIgnoreCase("font")) {//创建文字特有属性
            PosterTextElement pe = new PosterTextElement();
            p = pe;
            pe.text = jObj.getString("text");
            pe.fontStyle = parsePostFontStyle(jObj.getJSONObject("fontStyle"));
        } else { //创建图片特有属性
            PosterPicElement pe = new PosterPicElement();
            p = pe;
            pe.filter = jObj.getString("filter");
            pe.url = jObj.getString("url");
        }

        //创建元素的通用属性
        p.initHeight = jObj.getInt("initHeight");
        p.initWidth = jObj.getInt("initWidth");
        // layerIndex stays a string as read; layer() parses it on first use. The elementId from
        // the file replaces the random id made at construction.
        p.layerIndex = jObj.getString("layerIndex");
        p.type = type;
        p.elementId = jObj.getString("elementId");
        p.locationX = jObj.getString("locationX");
        p.locationY = jObj.getString("locationY");
        p.scaleX = jObj.getString("scaleX");
        p.scaleY = jObj.getString("scaleY");
        p.rotation = jObj.getString("rotation");
        return p;
    }

    private PosterFontStyle parsePostFontStyle(JSONObject jObj) throws Exception {
        PosterFontStyle style = new PosterFontStyle();
        // All four style keys are required; a missing one aborts the whole poster parse.
        style.fontSize = jObj.getString("fontSize");
        style.color = jObj.getString("color");
        style.fontType = jObj.getString("fontType");
        style.alignment = jObj.getString("alignment");
        return style;
    }

    public void store(String filePath) {
        Map<String, Object> theMap = new LinkedHashMap<String, Object>();
        theMap.put("id", id);
        theMap.put("name", name);
        theMap.put("hasExported", hasExported);
        theMap.put("createTime", createTime);
        theMap.put("updateTime", updateTime);
        theMap.put("exportQuality", exportQuality);
        // dimension is written only when set; when reloaded, a missing key becomes "vertical".
        if (dimension != null) {
            theMap.put("dimension", dimension);
        }
        theMap.put("exportPath", exportPath);
        theMap.put("isEmpty", isEmpty);
        JSONArray jAry = new JSONArray();
        if (label != null) {
            for (String str : label) {
                jAry.put(str);
            }
        }
        theMap.put("label", jAry);
        JSONArray jElemAry = new JSONArray();
        // Only picture and text elements are written; instances of other subclasses are left out.
        // element must be non-null here.
        for (PosterElement pe : element) {
            if (pe instanceof PosterPicElement) {
                jElemAry.put(((PosterPicElement) pe).toJson());
            } else if (pe instanceof PosterTextElement) {
                jElemAry.put(((PosterTextElement) pe).toJson());
            }
        }
        theMap.put("element", jElemAry);
        JSONObject res = new JSONObject(theMap);
        Log.e(TAG, "Poster store:" + res.toString());
        // Parent directories are created first. Write errors are swallowed, so the caller gets no
        // sign of success or failure.
        if (!new File(filePath).getParentFile().exists()) {
            new File(filePath).getParentFile().mkdirs();
        }
        try {
            FileUtils.writeBytesToFile(filePath, res.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            //ignore
        }
    }
}
