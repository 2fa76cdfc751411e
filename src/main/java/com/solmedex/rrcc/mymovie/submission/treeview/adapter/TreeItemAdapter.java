/*
 * Draws each tree node as a list row with an icon and its name. The row is coloured by selection
 * state, clickability and level. Construction is handed straight to BaseTreeAdapter, which
 * supplies the inflater. getConvertView recycles rows through an ItemViewHolder kept in each
 * view's tag.
 */
package com.solmedex.rrcc.mymovie.submission.treeview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.submission.treeview.core.TreeNode;
import com.solmedex.rrcc.mymovie.submission.treeview.core.adapter.BaseTreeAdapter;

import java.util.List;

public class TreeItemAdapter<T> extends BaseTreeAdapter<T> {

    /**
     * defaultExpandLevel and the declared exceptions come unchanged from BaseTreeAdapter's
     * constructor.
     */
    public TreeItemAdapter(Context context, ListView mTree, List<T> mNodes, int defaultExpandLevel) throws IllegalAccessException, IllegalArgumentException {
        super(context, mTree, mNodes, defaultExpandLevel);
    }

    @Override
    public View getConvertView(TreeNode node, int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        // A row is inflated only when no recycled view is given. Its holder is stored as the tag,
        // so reused rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tree, parent, false);
            holder = new ItemViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // An icon of -1 is hidden with INVISIBLE rather than GONE, so it still takes space and
        // names stay aligned across rows.
        if (node.getIcon() == -1) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.getIcon());
        }
        holder.text.setText(node.getName());
        // 判断是否选中的状态
        if (node.isSelected()){
            holder.text.setTextColor(Color.parseColor("#FFFFFF"));
            convertView.setBackgroundColor(Color.parseColor("#55be50"));
        }else {
            // 判断是否可点击的状态
            if (node.isClickable()){
                holder.text.setTextColor(Color.parseColor("#333333"));
            }else {
                // Unclickable nodes at any level other than 1 get the level 2 grey.
                if (node.getLevel()==1){
                    holder.text.setTextColor(Color.parseColor("#666666"));
                }else {
                    holder.text.setTextColor(Color.parseColor("#999999"));
                }
            }
            // The white background is reset for every unselected row, because a recycled view may
            // still carry green from a selected node it showed before.
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    /**
     * Holds the row's two child views so recycled rows can be refilled without looking them up
     * again.
     */
    private class ItemViewHolder {
        ImageView icon;
        TextView text;
    }
}
