/*
 * Holds a station's view info reply: access and resource counts, site id, name, code and logo, a
 * banners string array, a cover image, and the column tree as ColumnTree nodes.
 */
package com.solmedex.rrcc.net.bean;

import java.util.List;

public class RadioStationViewInfoByIdBean {

    public int code;
    public DataBean data;
    public String msg;

    public class DataBean {

        public int access_num;
        public int res_num;
        public String site_id;
        public String site_name;
        public String site_code;
        public List<ColumnTree> columnTree;
        public String site_logo;
        public String[] banners;
        //背景图
        public String cover_img;
    }
}
