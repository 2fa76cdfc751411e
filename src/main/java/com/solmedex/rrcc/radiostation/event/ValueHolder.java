/*
 * Mutable pair of an integer index and an untyped payload, zero and null until set.
 */
package com.solmedex.rrcc.radiostation.event;

public class ValueHolder {

    private int index;
    private Object payload;

    public int getIndex() {

        return index;
    }

    public void setIndex(int index) {

        this.index = index;
    }

    public Object getPayload() {

        return payload;
    }

    public void setPayload(Object payload) {

        this.payload = payload;
    }
}
