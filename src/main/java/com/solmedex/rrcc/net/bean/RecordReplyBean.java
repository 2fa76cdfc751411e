/*
 * Holds a bare status reply with only a result code and message.
 */
package com.solmedex.rrcc.net.bean;

public class RecordReplyBean {

    public int code;
    public String msg;
}
