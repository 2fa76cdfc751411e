/*
 * Response to deleting a comment, with code, message and an untyped data payload; it does not
 * extend BaseBean.
 */
package com.solmedex.omsdk.net.beans;

public class DelStationWorkCommBean {
    public int code;
    public String msg;
    public Object data;
}
