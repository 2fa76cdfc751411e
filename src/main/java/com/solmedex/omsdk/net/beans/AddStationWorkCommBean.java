/*
 * Response to adding a comment, holding code, msg and the created comment record. It does not
 * extend BaseBean, so code starts at Java's default 0 rather than through BaseBean's initializer.
 */
package com.solmedex.omsdk.net.beans;

public class AddStationWorkCommBean {
    public int code;
    public String msg;
    public Data data;

    public class Data {
        public String comment_date;
        public String source_id;
        public String topic_id;
        public String parent_comment_id;
        public String comment_id;
        public String content_type;
        public int content_len; //内容长度
        public int is_first;
        public String  be_comment_user_id;
        public String  be_comment_user_name;
        public String  create_user;
        public int audit_status;
        public String site_id;
        public String comment_user_name;
        public String comment_user_id;
        public String comment_content;
    }
}
