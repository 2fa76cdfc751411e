/*
 * Station-list API response in which Data holds a count and a list of RadioStationBean entries.
 * Each entry can be converted into a RadioStationModel. toRadioStationList and toRadioStationModel
 * apply the same field mapping: the interface list is serialized to JSON with Gson and the URL
 * list is joined with semicolons.
 */
package com.solmedex.omsdk.net.beans;

import com.google.gson.Gson;
import com.solmedex.omsdk.db.model.RadioStationModel;

import java.util.ArrayList;
import java.util.List;

public class RadioStationApiRespBean {

    public int code;
    public String msg;
    public Data data;

    /**
     * Declared static, so it can be created without an outer response instance; a list of these is
     * what gets written to JSON.
     */
    public static class RadioStationInterface{

        public String api_code;
        public String sid;
        public String api_id;
        public String api_uri;
    }

    public class RadioStationBean {

        public String name;
        public String ref_id;
        public String status;
        public String d_mode;
        public String can_upload;
        public String isSj;
        public String intro;
        public String app_schema;
        public String logo;
        public String create_time;
        public String provider;
        public String type;
        public int seq_no;
        public String classify;
        public String is_recommend;
        public String tags;
        public String modify_time;
        public String sid;
        public String app_web;
        public String otherName;
        public List<RadioStationInterface> interfaces;
        public List<String> url;

        /**
         * Maps the bean onto a new model with some renames: logo becomes the web URL, sid the id,
         * and app_web the detail URL.
         */
        public RadioStationModel toRadioStationModel() {
            RadioStationModel model = new RadioStationModel();
            model.setName(name);
            model.setWebUrl(logo);
            model.setProvider(provider);
            model.setId(sid);
            model.setIntro(intro);
            model.setDetailUrl(app_web);
            model.setAppSchema(app_schema);
            // Gson turns a null interfaces list into the text null rather than an empty string.
            model.setInterfaces(new Gson().toJson(interfaces));
            model.setRef_id(ref_id);
            model.setIs_sj(isSj);
            model.setType(type);
            model.setStatus(status);
            model.setModifyTime(modify_time);
            model.setCan_upload(can_upload);
            // A null list stores an empty string. Otherwise each entry is followed by a semicolon,
            // so [a, b] becomes "a;b;", and an empty list also yields an empty string.
            if (url == null) {
                model.setUrl("");
            } else {
                String urlStr = "";
                for (int i = 0; i < url.size(); i++) {
                    urlStr = urlStr + url.get(i);
                    urlStr = urlStr + ";";
                }
                model.setUrl(urlStr);
            }
            return model;
        }

    }

    public class Data {
        public int item_count;
        public List<RadioStationBean> item;
    }

    /**
     * 返回 RadioStationModel对象List
     */
    public List<RadioStationModel> toRadioStationList() {
        // Builds the models inline in item order with the same mapping as toRadioStationModel, so
        // a change to one mapping must be copied to the other.
        List<RadioStationModel> models = new ArrayList<>();

        // Only a count of 0 takes the early return without touching item. The loop ignores
        // item_count and converts every entry actually in item.
        if (data.item_count == 0) {
            return models;
        }

        for (RadioStationBean bean : data.item) {
            RadioStationModel model = new RadioStationModel();
            model.setName(bean.name);
            model.setWebUrl(bean.logo);
            model.setProvider(bean.provider);
            model.setId(bean.sid);
            model.setIntro(bean.intro);
            model.setDetailUrl(bean.app_web);
            model.setAppSchema(bean.app_schema);
            model.setInterfaces(new Gson().toJson(bean.interfaces));
            model.setRef_id(bean.ref_id);
            model.setIs_sj(bean.isSj);
            model.setType(bean.type);
            model.setStatus(bean.status);
            model.setModifyTime(bean.modify_time);
            model.setCan_upload(bean.can_upload);
            if (bean.url == null) {
                model.setUrl("");
            } else {
                String urlStr = "";
                for (int i = 0; i < bean.url.size(); i++) {
                    urlStr = urlStr + bean.url.get(i);
                    urlStr = urlStr + ";";
                }
                model.setUrl(urlStr);
            }

            models.add(model);
        }
        return models;
    }

}
