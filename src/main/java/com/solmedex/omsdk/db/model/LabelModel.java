/*
 * Holds a label's id and name and turns them into ContentValues keyed by the label table's column
 * names, for writing a row.
 */
package com.solmedex.omsdk.db.model;

import android.content.ContentValues;

/**
 * A row of the label table.
 */
public class LabelModel {
    private String labelID;
    private String labelName;

    public String getLabelID() {
        return labelID;
    }

    public void setLabelID(String labelID) {
        this.labelID = labelID;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public ContentValues getContentValues() {
        // A null field is put as a null value, so it is written to its column as NULL.
        ContentValues values = new ContentValues();
        values.put("label_id", labelID);
        values.put("label_name", labelName);
        return values;
    }
}
