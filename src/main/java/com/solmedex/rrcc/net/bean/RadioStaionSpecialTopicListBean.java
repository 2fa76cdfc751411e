/*
 * Holds one page of special topics: code and msg, plus a DataBean with paging values (totalPage,
 * pageCount, total, page, firstPage, lastPage) and the topic list.
 */
package com.solmedex.rrcc.net.bean;

import java.util.List;

public class RadioStaionSpecialTopicListBean {

    public int code;
    public DataBean data;
    public String msg;

    /**
     * SpecialTopic is a non-static inner class, so each instance is tied to an enclosing bean
     * instance.
     */
    public class SpecialTopic {

        public String create_date;
        public String h5url;
        public String activity_cover;
        public String activity_memo;
        public String activity_subject_id;
        public String subject_name;
        public String subject_code;
        public String user_name;
        public String activity_num;
        public String column_id;
        public int level_no;
        public String is_show;
    }

    public class DataBean {

        public int totalPage;
        public int pageCount;
        public int total;
        public boolean firstPage;
        public int page;
        public boolean lastPage;
        public List<SpecialTopic> list;
    }
}
