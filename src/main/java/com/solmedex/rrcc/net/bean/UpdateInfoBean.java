/*
 * Holds an app update reply: version text, bulid_no, version number, size, download URL and
 * is_force, all as strings.
 */
package com.solmedex.rrcc.net.bean;

public class UpdateInfoBean {

    public int code;

    public UpdateInfo data;
    public String msg;

    public class UpdateInfo {

        public String version_content;
        public String bulid_no;
        public String version_no;
        public String app_size;
        public String download_url;
        public String is_force;
    }
}
