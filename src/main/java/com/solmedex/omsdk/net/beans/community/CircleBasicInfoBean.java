/*
 * Plain data holder for a circle's summary fields, filled field by field from parsed responses.
 */
package com.solmedex.omsdk.net.beans.community;

public class CircleBasicInfoBean {
    public String circle_id;
    public String circle_no;
    public String circle_icon;
    public String circle_cover;
    public String circle_name;
    public int members;
    public int is_owner;
    public String share_url;
}
