/*
 * Pairs an arbitrary payload with an int type code and an optional tag, so one list can carry
 * mixed item kinds; callers cast data and tag back themselves.
 */
package com.solmedex.omsdk.modules.courseware.model;

public class ItemWrapper {
    private int type;
    private Object data;
    private Object tag;

    public ItemWrapper() {

    }

    public ItemWrapper(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getData() {
        return data;
    }

    public Object getTag() {
        return tag;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
