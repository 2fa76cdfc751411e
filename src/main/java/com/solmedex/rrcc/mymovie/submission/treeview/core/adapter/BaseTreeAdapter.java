/*
 * Turns a flat list of TreeNodeBean rows into a linked tree and shows its visible part in a
 * ListView. The constructor links the nodes by id, lays them out depth-first in allNodes and
 * expands every node up to defaultExpandLevel. visibleNodes is then the subset of allNodes whose
 * ancestors are all expanded, kept in the same order. Item clicks on mTree change the expand or
 * selection state, rebuild visibleNodes and refresh the list, and subclasses supply each row
 * through getConvertView.
 */
package com.solmedex.rrcc.mymovie.submission.treeview.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solmedex.rrcc.mymovie.submission.treeview.bean.TreeNodeBean;
import com.solmedex.rrcc.mymovie.submission.treeview.core.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a tree of TreeNodeBean rows in a ListView: a branch click opens or closes it, a leaf click
 * selects that leaf alone.
 */
public abstract class BaseTreeAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    private List<TreeNode> allNodes = new ArrayList<>();
    private List<TreeNode> visibleNodes = new ArrayList<>();
    private OnItemClickListener2 onTreeNodeClickListener;

    public BaseTreeAdapter(Context context, ListView mTree, List<T> mNodes, int defaultExpandLevel) throws IllegalAccessException, IllegalArgumentException {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        Map<String, TreeNode> byId = new HashMap<>();
        List<TreeNode> nodes = new ArrayList<>();
        for (T t : mNodes) {
            // Every element must be a TreeNodeBean, whatever T is; any other type fails this cast.
            TreeNodeBean bean = (TreeNodeBean) t;
            TreeNode node = new TreeNode(bean.getId(), bean.getPId(), bean.getName(), bean.getSubmitFlag());
            // With duplicate ids the later node replaces the earlier one here, so children attach
            // to the later one.
            byId.put(node.getId(), node);
            nodes.add(node);
        }
        for (TreeNode node : nodes) {
            // A node whose pId matches no id, such as "0", stays without a parent and becomes a
            // root. A node naming itself as its parent is also left as a root.
            TreeNode parent = byId.get(node.getPId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        for (TreeNode node : nodes) {
            if (node.getParent() == null) {
                // Each root is added followed by its subtree, so children appear in allNodes right
                // after their parent, in input order.
                addSorted(node, defaultExpandLevel);
            }
        }
        filterVisible();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes visibleNodes, the same list that getCount and getView use.
                TreeNode node = visibleNodes.get(position);
                if (node.isLeaf()) {
                    for (TreeNode n : allNodes) {
                        // Selection is exclusive: every other node is deselected.
                        n.setSelected(n == node);
                    }
                } else {
                    // Toggling and then rebuilding visibleNodes changes which rows follow this
                    // one.
                    node.setExpand(!node.isExpand());
                    filterVisible();
                }
                notifyDataSetChanged();
                if (onTreeNodeClickListener != null) {
                    // The listener runs after the state change and the refresh, so it sees the new
                    // expand or selected value.
                    onTreeNodeClickListener.onClick(node, parent, view, position);
                }
            }
        });
    }

    private void addSorted(TreeNode node, int defaultExpandLevel) {
        allNodes.add(node);
        // With defaultExpandLevel 1 only roots are expanded, so roots and their children show;
        // with 0, only roots show.
        if (node.getLevel() <= defaultExpandLevel) {
            node.setExpand(true);
        }
        for (TreeNode child : node.getChildren()) {
            addSorted(child, defaultExpandLevel);
        }
    }

    private void filterVisible() {
        visibleNodes.clear();
        for (TreeNode node : allNodes) {
            if (!node.isLeaf()) {
                // Branch nodes get an arrow for their current state, while leaves keep their icon
                // as it was.
                node.setIcon(node.isExpand() ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
            }
            if (node.isParentExpand()) {
                visibleNodes.add(node);
            }
        }
    }

    public void setOnTreeNodeClickListener(OnItemClickListener2 onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = visibleNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Indents each row by 30 pixels per level below the root, so a level 3 node gets 60.
        convertView.setPadding((node.getLevel() - 1) * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(TreeNode node, int position, View convertView, ViewGroup parent);

    public interface OnItemClickListener2 {
        void onClick(TreeNode node, AdapterView<?> parent, View view, int position);
    }
}
