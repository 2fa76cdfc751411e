/*
 * Paged comment-list response. Data carries paging counters and first-page and last-page flags
 * with a list of Comment records. Each Comment holds source, topic, site, parent and root ids, the
 * commenting and commented-on users, audit state, content, and the commenter's avatar URL and
 * name.
 */
package com.solmedex.omsdk.net.beans;

import java.util.List;

public class StationWorkCommBean {

    public int code;
    public String msg;
    public Data data;

    public class Data {
        public int total;
        public int page;
        public int pageCount;
        public int totalPage;
        public boolean firstPage;
        public boolean lastPage;
        public List<Comment> list;
    }

    public class Comment {
        public String create_date;
        public String comment_id;
        public String source_id;
        public String topic_id;
        public String site_id;
        public String parent_comment_id;
        public String root_comment_id;
        /**
         * content_type is an int here, while AddStationWorkCommBean declares it as a String.
         */
        public int content_type;
        public int content_len;
        public int is_first;
        public String  be_comment_user_id;
        public String  be_comment_user_name;
        public String  create_user;
        public String  audit_user;
        public int audit_status;
        public String comment_user_name;
        public String comment_user_id;
        public String comment_content;
        public String comment_user_id_full_head_url;
        public String comment_user_id_user_name;
        public String  comment_date;
    }

}
