/*
 * Holds a radio station detail reply and converts its data into a RadioStationModel.
 * toRadioStation copies the DataBean fields across one at a time, turns the interfaces list into a
 * JSON string with Gson, and joins the url list into one string.
 */
package com.solmedex.rrcc.net.bean;

import com.google.gson.Gson;
import com.solmedex.omsdk.db.model.RadioStationModel;

import java.util.List;

public class RadioStadionByIdBean {

    public int code;
    public DataBean data;
    public String msg;

    public static class DataBean {
        /**
         * can_upload is a String here, whereas RadioStationsSearchRecommendBean holds it as an
         * int.
         */
        public String can_upload;
        public String sid;
        public String tags;
        public String is_recommend;
        public String create_time;
        public String modify_time;
        public String d_mode;
        public String otherName;
        public int seq_no;
        public String app_web;
        public String status;
        public String classify;
        public String logo;
        public String ref_id;
        public String intro;
        public String app_schema;
        public String type;
        public String name;
        public String isSj;
        public String provider;
        public List<InterfacesBean> interfaces;
        public List<String> url;

        public static class InterfacesBean {

            public String sid;
            public String api_id;
            public String api_code;
            public String api_uri;
        }
    }


    /**
     * Requires data to be non-null; a reply without data throws NullPointerException at the first
     * field read.
     */
    public RadioStationModel toRadioStation() {
        RadioStationModel model = new RadioStationModel();
        model.setName(data.name);
        // The logo value is stored through setWebUrl.
        model.setWebUrl(data.logo);
        model.setProvider(data.provider);
        model.setId(data.sid);
        model.setIntro(data.intro);
        model.setDetailUrl(data.app_web);
        model.setAppSchema(data.app_schema);
        // The interface list becomes a JSON array string; with Gson's default settings, a null
        // list becomes the text "null".
        model.setInterfaces(new Gson().toJson(data.interfaces));
        model.setRef_id(data.ref_id);
        model.setIs_sj(data.isSj);
        model.setType(data.type);
        model.setStatus(data.status);
        model.setModifyTime(data.modify_time);
        model.setCan_upload(data.can_upload);
        // A missing url list is stored as an empty string rather than null.
        if (data.url == null) {
            model.setUrl("");

        } else {
            String listString = "";
            // Each URL is followed by a semicolon, so URLs a and b give "a;b;" with a trailing
            // separator, and an empty list gives "".
            for (int i = 0; i < data.url.size(); i++) {
                listString += data.url.get(i);
                listString += ";";
            }
            model.setUrl(listString);
        }


        model.setSeq_no(data.seq_no);
        model.setClassify(data.classify);
        model.setD_mode(data.d_mode);
        model.setTags(data.tags);
        model.setOtherName(data.otherName);
        model.setIs_recommend(data.is_recommend);
        model.setCreate_time(data.create_time);
        return model;
    }



}
