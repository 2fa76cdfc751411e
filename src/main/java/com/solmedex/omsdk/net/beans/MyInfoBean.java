/*
 * Profile response carrying the user's id, name, creation date, avatar URL, create_user and mobile
 * number.
 */
package com.solmedex.omsdk.net.beans;

public class MyInfoBean extends BaseBean {
    public Data data;

    public class Data {
        public String pl_user_id;
        public String pl_user_name;
        public String create_date;
        public String head_url;
        public String create_user;
        public String mobile;
    }

}
