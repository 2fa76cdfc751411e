/*
 * Login response that adds the user's mobile, name, avatar URL and token to BaseBean's code and
 * msg.
 */
package com.solmedex.omsdk.net.beans;

public class CircleLoginBean extends BaseBean {
    public Data data;

    public class Data {
        public String  mobile;
        public String user_name;
        public String head_url;
        public String token;
    }


}
