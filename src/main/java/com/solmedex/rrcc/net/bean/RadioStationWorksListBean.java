/*
 * Holds one page of a station's works: paging values plus a list of WorksInfo entries. Each entry
 * gives the resource name, id, type, paths, image and creator, and counts for access, votes,
 * praise and ups.
 */
package com.solmedex.rrcc.net.bean;

import java.util.List;

public class RadioStationWorksListBean {

    public int code;
    public DataBean data;
    public String msg;

    public class DataBean {

        public int totalPage;
        public int pageCount;
        public int total;
        public boolean firstPage;
        public int page;
        public boolean lastPage;
        public List<WorksInfo> list;
    }

    public class WorksInfo {

        public String res_name;
        public String res_id;
        public int access_time;
        public String res_type;
        public String create_user;
        public String play_uri;
        public int vote_num;
        public String res_img;
        public String user_head;
        public int praise_num;
        public String is_recommend;
        public String create_user_name;
        /**
         * Image width and height arrive as strings, not numbers, so parse them before doing any
         * arithmetic.
         */
        public String res_img_width;
        public String audit_date;
        public String res_path;

        public int up_num;
        public String res_img_height;
    }
}
