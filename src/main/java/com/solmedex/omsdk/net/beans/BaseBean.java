/*
 * Common response fields: an int status code that reads 0 until set, and a message string.
 */
package com.solmedex.omsdk.net.beans;

public class BaseBean {
    public int code = 0;
    public String msg;
}
