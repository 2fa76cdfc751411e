/*
 * Result of verifying a mobile code, giving the mobile number, a session id and an is_exist
 * integer.
 */
package com.solmedex.omsdk.net.beans;

public class VerifyMobileCodeBean extends BaseBean {

    public Data data;

    public class Data {
        public String mobile;
        public String sessionid;
        public int is_exist;
    }
}
