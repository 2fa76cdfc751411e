/*
 * Tells whether storage has reached its limit; unlike most replies, code is a String.
 */
package com.solmedex.rrcc.net.bean;

public class IsFullStorage {
    /**
     * 0 :未达到上限
     * 1:已达到上限
     */
    public int data;
    public String code;
    public String msg;
}
