/*
 * Data holder for a circle's detail fields; being Serializable, it can be written and read with
 * Java serialization.
 */
package com.solmedex.omsdk.net.beans.community;

import java.io.Serializable;

public class CircleInfoBean implements Serializable {
    public String site_id;
    public String site_code;
    public String circle_id;
    public String circle_no;
    public String circle_name;
    public String circle_remark;
    public String circle_icon;
    public int members;
    public String circle_cover;
}
