/*
 * Shows the picked video clips in a RecyclerView, numbered from 1, each with a cover, a duration
 * and a delete button. setVideos copies the given clips into the adapter's own list. Both
 * setVideos and delete end with a full refresh and a call to onVideosChanged. All binding happens
 * in the payload overload of onBindViewHolder, which RecyclerView calls. The two-argument overload
 * is left empty.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class VideoPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<VideoModel> videos = new ArrayList<>();
    Context context;
    private VideoPickerListener listener;

    /**
     * Copying before clear keeps this working when the caller passes the list from getVideos,
     * which would otherwise be emptied before addAll. A null argument fails in the ArrayList
     * constructor. onVideosChanged is called without a null check, so setListener must run first.
     */
    public void setVideos(List<VideoModel> videos) {
        List<VideoModel> copy = new ArrayList<>(videos);
        this.videos.clear();
        this.videos.addAll(copy);
        this.notifyDataSetChanged();
        listener.onVideosChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect what the adapter shows.
     */
    public List<VideoModel> getVideos() {
        return videos;
    }

    public VideoPickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        if (holder instanceof VideoPickerViewHolder) {
            VideoPickerViewHolder videoViewHolder = (VideoPickerViewHolder) holder;
            final VideoModel video = videos.get(position);

            String videoPath = video.getOriginalPath();
            ImageLoader.loadImage(context, videoPath, videoViewHolder.cover);
            videoViewHolder.countText.setVisibility(View.VISIBLE);
            // Shows a 1-based index, so the first clip reads "1". The full refresh after a delete
            // renumbers the remaining rows.
            videoViewHolder.countText.setText(position + 1 + "");
            videoViewHolder.deleteButton.setVisibility(View.VISIBLE);

            videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured at bind time, so the guard skips a tap whose index
                    // no longer exists after removals.
                    if(position >= videos.size()) return;
                    VideoModel video = videos.get(position);
                    if (listener != null) {
                        // The listener gets a new VideoModel built from the original path, not the
                        // stored object, before the entry is removed.
                        VideoModel data = new VideoModel(video.getOriginalPath());
                        listener.onVideoDelete(data, position);
                    }
                    videos.remove(position);
                    VideoPickerAdapter.this.notifyDataSetChanged();
                    listener.onVideosChanged();
                }
            });
            videoViewHolder.durationText.setText(formatDuration(video.getDuration()));
        }
    }

    /**
     * Turns milliseconds into zero-padded mm:ss and drops leftover milliseconds. For example,
     * 125000 gives 2 minutes and 5 seconds, shown as "02:05". Minutes are not capped, so 6000000
     * gives "100:00".
     */
    public static String formatDuration(long channelDuration) {
        long min = channelDuration / (60 * 1000);
        long sec = (channelDuration % (60 * 1000)) / 1000;
        String min_str = "" + min;
        String sec_str = "" + sec;
        if (min < 10) {
            min_str = "0" + min;
        }
        if (sec < 10) {
            sec_str = "0" + sec;
        }
        return min_str + ":" + sec_str;
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_picker_by_time_1, parent, false);
        return new VideoPickerViewHolder(v);
    }

    /**
     * Left empty because binding is done in the payload overload above.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoPickerViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView deleteButton;
        TextView durationText;
        TextView countText;

        public VideoPickerViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.sdv_item);
            deleteButton = itemView.findViewById(R.id.iv_del);
            countText = itemView.findViewById(R.id.tv_count);

            // Forces the cover to a 70dp square, whatever size the layout gives it.
            ViewGroup.LayoutParams params = cover.getLayoutParams();
            params.height = ScreenUtils.dpToPx(context, 70.0F);
            params.width = ScreenUtils.dpToPx(context, 70.0F);
            cover.setLayoutParams(params);

            durationText = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setListener(VideoPickerListener listener) {
        this.listener = listener;
    }

    public interface VideoPickerListener {
        public void onVideoDelete(VideoModel videoModel, int position);
        public void onVideosChanged();
    }
}
