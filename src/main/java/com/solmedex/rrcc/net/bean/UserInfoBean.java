/*
 * Holds a user info reply: role, name, head image, a sincerity score, ids and codes, token and
 * first-login flag. im_info and sso_info are plain strings here, whereas YoyaUserBean maps
 * sso_info to an object.
 */
package com.solmedex.rrcc.net.bean;

public class UserInfoBean {

    public int code;
    public UserData data;
    public String msg;

    public static class UserData {

        public String validate_role;
        public String user_name;
        public String head_url;
        public int sincerity;
        public String user_id;
        public String ymt;
        public String user_code;
        public String tymt;
        public String im_info;
        public String sso_info;
        public String input_value;
        public String is_first_login;
        public String user_info_uri;
        public String token;
    }
}
