package com.solmedex.rrcc.net.bean;

public class Share2YoyaBean {

    public int code;
    public DataBean data;
    public String msg;

    public static class DataBean {

        /**
         * This code belongs to the shared item and is separate from the outer int status code.
         */
        public String code;
        public String resource_id;
        public String copy_path;
        public String copyright;
        public String file_path;
        public String res_type;
        public String org_id;
        public String share_id;
        public String last_share_id;
        public String share_type;
        public String size;
        public String ref_id;
        public String tags;
        public String show_status;
        public String share_times;
        public String owner_id;
        public String create_time;
        public String play_url;
        public String share_name;
        public String share_time;
        public String copyright_type;
        public String sh_userid;
        public String sh_log_id;
        public String pv_url;
        public String pv_pwd;

    }
}
