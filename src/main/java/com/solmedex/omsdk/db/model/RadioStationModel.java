/*
 * Holds one radio station record: descriptive fields, URLs, interface definitions and follow or
 * browse times. getContentValues flattens it into a ContentValues row keyed by column name. The
 * interfaces arrive as a JSON array string. setInterfaces keeps that raw string and also builds a
 * lookup map from it, so interfaceStr and interfaceMap change together and only through that
 * method. The three URL getters pass the stored field through HttpUtils.checkUrl, so both callers
 * and getContentValues see the checked form, not the raw field.
 */
package com.solmedex.omsdk.db.model;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solmedex.omsdk.net.beans.RadioStationApiRespBean;
import com.solmedex.omsdk.utils.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;

public class RadioStationModel implements Serializable {

    private String id;
    private String name;
    private String url;
    private String webUrl;
    private String detailUrl;
    private String appSchema;
    private String type;
    private String status;
    private String provider;
    /**
     * The raw JSON array text from the last setInterfaces call. No setter assigns it directly.
     */
    private String interfaceStr;
    private String modifyTime;
    private String can_upload;
    private String ref_id;
    private String is_sj;
    private int seq_no;
    private String classify;
    private String d_mode;
    private String tags;
    private String otherName;
    private String is_recommend;
    private String create_time;
    private String intro;
    private String browse_time;


    /**
     * Built by setInterfaces and null until that method has run. It is not part of the row values,
     * so it has to be rebuilt through setInterfaces from interfaceStr.
     */
    private HashMap<String, String> interfaceMap;
    private String followTime;
    private String localUrl;

    /**
     * Maps each field to its column. Several columns carry an rs_ prefix, for example id to rs_id
     * and webUrl to rs_logo_web_url, while the rest keep the field's own name. Null fields are put
     * as null values.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("rs_id", getId());
        // getUrl, getWebUrl and getDetailUrl return HttpUtils.checkUrl output, so these columns
        // hold the checked value, not the raw field.
        values.put("rs_url", getUrl());
        values.put("rs_name", getName());
        values.put("rs_logo_web_url", getWebUrl());
        values.put("rs_logo_local_url", getLocalUrl());
        values.put("rs_intro", getIntro());
        values.put("rs_follow_time", getFollowTime());
        values.put("rs_provider", getProvider());
        values.put("rs_detail_url", getDetailUrl());
        values.put("rs_app_schema", getAppSchema());
        // Only the raw JSON string is stored, not the parsed map.
        values.put("rs_interface", getInterfaceStr());
        values.put("ref_id", getRef_id());
        values.put("is_sj", getIs_sj());
        values.put("type", getType());
        values.put("status", getStatus());
        values.put("modify_time", getModifyTime());
        values.put("can_upload", getCan_upload());
        values.put("seq_no", getSeq_no());
        values.put("classify", getClassify());
        values.put("d_mode", getD_mode());
        values.put("tags", getTags());
        values.put("otherName", getOtherName());
        values.put("is_recommend", getIs_recommend());
        values.put("create_time", getCreate_time());
        values.put("browse_time", getBrowse_time());
        return values;
    }

    /**
     * Returns the map instance itself, so changes made by the caller are visible to this object.
     */
    public HashMap<String, String> getInterfaceMap() {
        return interfaceMap;
    }

    /**
     * Parses the string as a JSON array and reads each element as a RadioStationInterface.
     * getAsJsonArray throws when the parsed value is not an array. Both fields are assigned only
     * after the whole array has been read, so a failure part-way leaves the previous map and
     * string in place.
     */
    public void setInterfaces(String interfaces) {
        Gson gson = new Gson();
        JsonArray array = new JsonParser().parse(interfaces).getAsJsonArray();
        HashMap<String, String> map = new HashMap<>();
        for (JsonElement el : array) {
            RadioStationApiRespBean.RadioStationInterface loactlItem = gson.fromJson(el, RadioStationApiRespBean.RadioStationInterface.class);
            // Each element adds two entries to one map: api_code to api_uri, and sid to api_code.
            // Example: api_code "a", api_uri "u", sid "s" gives {a=u, s=a}. Because both kinds of
            // key share the map, an sid equal to another element's api_code overwrites that entry,
            // and a later duplicate key replaces an earlier one.
            map.put(loactlItem.api_code, loactlItem.api_uri);
            map.put(loactlItem.sid, loactlItem.api_code);
        }
        this.interfaceMap = map;
        this.interfaceStr = interfaces;
    }

    public String getInterfaceStr() {
        return interfaceStr;
    }

    public String getFollowTime() {
        return followTime;
    }

    public void setFollowTime(String followTime) {
        this.followTime = followTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Returns the checked form of the URL. The raw value passed to setUrl is what is stored.
     */
    public String getUrl() {
        return HttpUtils.checkUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebUrl() {
        return HttpUtils.checkUrl(webUrl);
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getDetailUrl() {
        return HttpUtils.checkUrl(detailUrl);
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getAppSchema() {
        return appSchema;
    }

    public void setAppSchema(String appSchema) {
        this.appSchema = appSchema;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getIs_sj() {
        return is_sj;
    }

    public void setIs_sj(String is_sj) {
        this.is_sj = is_sj;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getCan_upload() {
        return can_upload;
    }

    public void setCan_upload(String can_upload) {
        this.can_upload = can_upload;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getD_mode() {
        return d_mode;
    }

    public void setD_mode(String d_mode) {
        this.d_mode = d_mode;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getBrowse_time() {
        return browse_time;
    }

    public void setBrowse_time(String browse_time) {
        this.browse_time = browse_time;
    }
}
