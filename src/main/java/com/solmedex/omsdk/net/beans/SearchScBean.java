/*
 * Paged search response. DataBean holds the counters total, start, pageCount and page with a list
 * of DataListBean entries. Each entry is a file record with name, size, paths, thumbnails, their
 * _kp variants, lx_code, vip_code and a list of sc_code values.
 */
package com.solmedex.omsdk.net.beans;

import java.util.List;

public class SearchScBean {

    public DataBean data;
    public int code;
    public String msg;


    public static class DataBean {

        public int total;
        public int start;
        public int pageCount;
        public int page;
        public List<DataListBean> list;

    }

    public static class DataListBean {

        public String create_time;
        public String name;
        public String file_path;
        public String is_kp;
        public String thumbnail_path;
        public String id;
        public String lx_code;
        public String size;
        public String vip_code;
        public String thumbnail_path_kp;
        public String file_path_kp;
        public List<String> sc_code;

    }
}
