package com.solmedex.rrcc.mymovie.submission.treeview.bean;

/**
 * One column of a station's column tree; pId is "0" for a top column.
 */
public class TreeNodeBean {
    private String id;
    private String pId;
    private String name;
    private String submitFlag;

    public TreeNodeBean(String id, String pId, String name, String submitFlag) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.submitFlag = submitFlag;
    }

    public String getId() {
        return id;
    }

    public String getPId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getSubmitFlag() {
        return submitFlag;
    }
}
