package com.solmedex.omsdk.models.history;

/**
 * What a reading history keeps of the document: its name and the page or picture last shown.
 */
public class BaseHistory implements java.io.Serializable {
    private String name;
    private int lastPosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
