/*
 * Response whose data is a single plain string, returned alongside code and message.
 */
package com.solmedex.omsdk.net.beans;

public class GetDownScUrlBean {
    public int code;
    public String data;
    public String msg;
}
