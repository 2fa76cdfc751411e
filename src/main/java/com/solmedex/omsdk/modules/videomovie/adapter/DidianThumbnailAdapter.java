/*
 * Shows the video parts of a DidianDraftModel as thumbnails in a drag-sortable grid. The adapter
 * hands the model's videos list to DragGridBaseAdapter and reads and reorders the inherited items
 * list. getView draws each thumbnail and hides the cell at hiddenPosition. swapView moves the
 * dragged entry to its drop index, sets that index as hidden, refreshes the grid and then asks the
 * model to update its times for the new order.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.draggridview.DragGridBaseAdapter;

import java.util.List;

public class DidianThumbnailAdapter extends DragGridBaseAdapter {
    /**
     * Kept so swapView can tell the model to update its times after each reorder.
     */
    private DidianDraftModel didian;

    public DidianThumbnailAdapter(Context context, DidianDraftModel didian) {
        super(context, didian.videos);
        this.didian = didian;
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailHolder holder = null;
        // A recycled view is reused only if it carries a holder; otherwise a new item view is
        // inflated and tagged.
        if(convertView == null || convertView.getTag() == null) {
            holder = new ThumbnailHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.om_item_thumbnail, null);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.imgv_item_record);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailHolder) convertView.getTag();
        }

		VideoPartDraftModel item = (VideoPartDraftModel) items.get(position);
        ImageLoader.loadImage(convertView.getContext(), item.thumbnailUrl, holder.thumbnail, 5);
        // Only the cell at hiddenPosition is made invisible, so the moved entry's slot shows empty
        // while swapView keeps pointing hiddenPosition at it.
        if (position != hiddenPosition) {
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onDragStarted(int position) {
        super.onDragStarted(position);
    }

    @Override
    public void onDragEnded(int position) {
        super.onDragEnded(position);
    }

    @Override
    public void swapView(int draggedPos, int destPos) {
        LogUtil.d("swapView=======draggedPos:"+ draggedPos + ";destPos:"+destPos);
        // The moved entry ends up at destPos in both branches, so hiding destPos hides exactly
        // that entry on the next getView pass.
        hiddenPosition = destPos;
        // Forward move: the insert lands after draggedPos, so the original index is unchanged and
        // is removed directly. For example, [A,B,C,D,E] with 1→3 becomes [A,B,C,D,B,E] and then
        // [A,C,D,B,E]. Equal positions change nothing.
        if (draggedPos < destPos) {
            items.add(destPos + 1, getItem(draggedPos));
            items.remove(draggedPos);
        } else if (draggedPos > destPos) {
            items.add(destPos, getItem(draggedPos));
            items.remove(draggedPos + 1);
        }
        this.notifyDataSetChanged();

        // Runs after the reorder and refresh, so the model sees the new order.
        didian.updateTimeAfterSort();
    }

    class ThumbnailHolder{
        public ImageView thumbnail;
    }
}
