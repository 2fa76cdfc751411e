package com.solmedex.rrcc.net.bean;

/**
 * Status of a reply that carries no data.
 */
public class BaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
