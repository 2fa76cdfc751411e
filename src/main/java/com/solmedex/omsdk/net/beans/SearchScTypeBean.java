/*
 * Type-list response whose code is a String, unlike the int codes in the other responses. Each
 * entry has p_classify_code, type_name and type_id, and ChildBean repeats those three fields.
 */
package com.solmedex.omsdk.net.beans;

import java.util.List;

public class SearchScTypeBean {

    public String code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String p_classify_code;
        public String type_name;
        public String type_id;

        public static class ChildBean {

            public String p_classify_code;
            public String type_name;
            public String type_id;
        }
    }
}
