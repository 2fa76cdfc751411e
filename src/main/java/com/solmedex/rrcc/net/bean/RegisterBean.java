/*
 * Holds a registration reply; its data has a session cookie name, a mobile number and a code
 * separate from the outer status code.
 */
package com.solmedex.rrcc.net.bean;

public class RegisterBean {

    public int code;
    public String msg;

    public DataBean data;

    public static class DataBean {
        public String SESSIONID_COOKIE_NAME;
        public String mobile;
        public String code;

    }
}
