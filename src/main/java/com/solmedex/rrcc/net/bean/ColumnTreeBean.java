/*
 * Has the same column fields and accessors as ColumnTree but implements Serializable. Because
 * children are of this same type, serializing a node writes its whole subtree. No serialVersionUID
 * is declared, so the JVM derives one from the class structure. Adding, removing or renaming
 * members therefore makes earlier serialized instances unreadable.
 */
package com.solmedex.rrcc.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Every field type (String, int, List) must stay serializable for the subtree to serialize.
 */
public class ColumnTreeBean implements Serializable{

    /**
     * 栏目ID
     */
    public String column_id;
    /**
     * 栏目名
     */
    public String column_name;
    /**
     * 父栏目id
     */
    public String parent_column_id;
    /**
     * 序号
     */
    public int column_no;
    /**
     * 类型
     */
    public String column_type;
    /**
     * 是否自由栏目
     */
    public String self_link;
    public String column_code;
    /**
     * 是否有权限
     */
    public int can_operation;
    /**
     * 树结构 子数据
     */
    public List<ColumnTreeBean> children;

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getParent_column_id() {
        return parent_column_id;
    }

    public void setParent_column_id(String parent_column_id) {
        this.parent_column_id = parent_column_id;
    }

    /**
     * column_no is 0 when never set.
     */
    public int getColumn_no() {
        return column_no;
    }

    public void setColumn_no(int column_no) {
        this.column_no = column_no;
    }

    public String getColumn_type() {
        return column_type;
    }

    public void setColumn_type(String column_type) {
        this.column_type = column_type;
    }

    public String getSelf_link() {
        return self_link;
    }

    public void setSelf_link(String self_link) {
        this.self_link = self_link;
    }

    public String getColumn_code() {
        return column_code;
    }

    public void setColumn_code(String column_code) {
        this.column_code = column_code;
    }

    /**
     * can_operation is an int here but a String in ColumnListBean.ColumnData.
     */
    public int getCan_operation() {
        return can_operation;
    }

    public void setCan_operation(int can_operation) {
        this.can_operation = can_operation;
    }

    /**
     * Returns the live children list, not a copy; it may be null.
     */
    public List<ColumnTreeBean> getChildren() {
        return children;
    }

    /**
     * Stores the list by reference, so later changes to it show up in this node.
     */
    public void setChildren(List<ColumnTreeBean> children) {
        this.children = children;
    }
}
