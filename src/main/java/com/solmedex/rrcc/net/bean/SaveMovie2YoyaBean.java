/*
 * Holds the reply to saving a movie, giving movie_id and time; code here is a String.
 */
package com.solmedex.rrcc.net.bean;

public class SaveMovie2YoyaBean {

    public String code;
    public DataBean data;
    public String msg;

    public static class DataBean {

        public String movie_id;
        public String time;

    }
}
