/*
 * Response to creating a circle, returning the new circle's id together with its site code and
 * site id.
 */
package com.solmedex.omsdk.net.beans;

public class CreateYoyaCircleBean  extends BaseBean {
    public Data data;

    public class Data {
        public String circle_id;
        public String site_code;
        public String site_id;
    }
}
