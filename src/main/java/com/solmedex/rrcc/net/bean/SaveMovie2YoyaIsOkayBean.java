/*
 * Holds a reply whose data carries only a play_url besides code and msg.
 */
package com.solmedex.rrcc.net.bean;

public class SaveMovie2YoyaIsOkayBean {

    public int code;
    public DataBean data;
    public String msg;

    public static class DataBean {

        public String play_url;

    }
}
