/*
 * Holds a login reply whose data gives user identity fields and an sso_info object holding session
 * and SSO cookie values.
 */
package com.solmedex.rrcc.net.bean;

public class YoyaUserBean {

    public int code;
    public LoginInfo data;
    public String msg;

    /**
     * LoginInfo and SsoInfo are non-static inner classes, so each instance needs an enclosing
     * instance.
     */
    public class LoginInfo {

        public String user_id;
        public SsoInfo sso_info;
        public String head_url;
        public String input_value;
        public String user_code;
        public String validate_role;
        public String is_first_login;

        public class SsoInfo {

            public String SESSIONID_COOKIE_NAME;
            public String SSO_COOKIE;
        }
    }
}
