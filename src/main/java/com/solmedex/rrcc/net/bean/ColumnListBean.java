/*
 * Holds a column-list reply (code, msg, redirectUrl) and flattens its nested column records into a
 * single list of TreeNodeBean. The private toOrgBeanList walks the records depth first, so each
 * column comes before all of its descendants, and each node keeps its parent id.
 */
package com.solmedex.rrcc.net.bean;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.rrcc.mymovie.submission.treeview.bean.TreeNodeBean;

import java.util.ArrayList;
import java.util.List;

public class ColumnListBean {
    public int code;
    public String msg;
    public String redirectUrl;
    public List<ColumnData> data;

    /**
     * A null data list throws NullPointerException, because the overload iterates it without a
     * check.
     */
    public List<TreeNodeBean> toOrgBeanList() {
        List<TreeNodeBean> list = new ArrayList<>();
        list.addAll(toOrgBeanList(data));
        return list;
    }

    private List<TreeNodeBean> toOrgBeanList(List<ColumnData> columnDataList) {
        List<TreeNodeBean> treeNodeBeanList = new ArrayList<>();
        for (ColumnData orgBean : columnDataList) {
            // An empty parent id becomes "0", so columns with no parent all share parent "0".
            treeNodeBeanList.add(new TreeNodeBean(orgBean.column_id,
                    StringUtils.isEmpty(orgBean.parent_column_id) ? "0" : orgBean.parent_column_id, orgBean.column_name,orgBean.can_operation));
            // Children go right after their parent; a null or empty children list ends that
            // branch.
            if (orgBean.children != null && orgBean.children.size() > 0) {
                treeNodeBeanList.addAll(toOrgBeanList(orgBean.children));
            }
        }
        return treeNodeBeanList;
    }

    public static class ColumnData {
        public String column_name;
        public String column_id;
        public String parent_column_id;
        public String can_operation;
        public List<ColumnData> children;
    }
}
