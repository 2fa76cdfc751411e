/*
 * Detail response for one work: its id, name, image, share and resource paths and type, the
 * creator's id, name and avatar, comment and praise counts, and an openHdComment integer.
 */
package com.solmedex.omsdk.net.beans;

public class StationWorksDetailBean {

    public int code;
    public String msg;
    public Data data;

    public class Data {
        public String res_id;
        public String res_name;
        public String res_img;
        public String share_path;
        public String res_path;
        public String res_type;
        public String create_user_head;
        public String create_user_name;
        public String create_user;
        public int comment_count;
        public int openHdComment;
        public int praise_num;
    }
}
