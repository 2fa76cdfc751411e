/*
 * Holds a minimal reply: code is an Integer, so it can be null, and content is plain text.
 */
package com.solmedex.rrcc.net.bean;

public class Response {

    public Integer code;
    public String content;
}
