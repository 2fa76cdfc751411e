/*
 * Holds one column's id, parent id, name and submit flag, plus the display state the tree list
 * needs: expanded, selected, icon and the links to its parent and children. Level and visibility
 * are not stored. They are computed by walking up the parent chain, so they stay right as long as
 * setParent and the children list agree.
 */
package com.solmedex.rrcc.mymovie.submission.treeview.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the column tree as the list shows it.
 */
public class TreeNode {
    private String id;
    private String pId;
    private String name;
    private String submitFlag;
    /**
     * -1 means no icon has been set; the adapter assigns one only to nodes that have children.
     */
    private int icon = -1;
    private boolean expand;
    private boolean selected;
    private TreeNode parent;
    private List<TreeNode> children = new ArrayList<>();

    public TreeNode(String id, String pId, String name, String submitFlag) {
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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        // Collapsing cascades through all descendants, so reopening a branch shows only its direct
        // children again.
        if (!expand) {
            for (TreeNode child : children) {
                child.setExpand(false);
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Only leaves can be picked as the column of a submission. */
    public boolean isClickable() {
        return isLeaf();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        // Roots are level 1, a child of a root is level 2, and so on.
        return parent == null ? 1 : parent.getLevel() + 1;
    }

    public boolean isParentExpand() {
        // True only if every ancestor is expanded; a root is always visible.
        return parent == null || parent.isExpand() && parent.isParentExpand();
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
