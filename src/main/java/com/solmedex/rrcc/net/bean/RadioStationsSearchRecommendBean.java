/*
 * Holds a search recommendation reply whose data is a plain list of stations. Each station carries
 * an is_concern flag alongside its identity, display and status fields.
 */
package com.solmedex.rrcc.net.bean;

import java.util.List;

public class RadioStationsSearchRecommendBean {

    public int code;
    public List<RecommendStation> data;
    public String msg;

    public class RecommendStation {
        /**
         * 是否关注
         */
        public boolean is_concern;
        public String url;
        public String sid;
        public String tags;
        public String is_recommend;
        public String create_time;
        public String modify_time;
        public String d_mode;
        public String status;
        public String classify;
        public String logo;

        public String intro;
        public String app_schema;
        public String app_web;
        public String type;
        public String name;
        public String isSj;
        public String provider;
        public String otherName;
        public String ref_id;

        /**
         * can_upload is an int here, but a String in RadioStadionByIdBean.DataBean.
         */
        public int can_upload;
        public int seq_no;
    }
}
