/*
 * Shows a flat list of VideoModel items as grid cells, each with a thumbnail loaded by path and an
 * mm:ss duration label. The list is handed in by setVideos. A tap on a thumbnail passes that
 * cell's model to the VideoModelListener taken from the constructing context. updateChecked flips
 * one model's checked flag by path and redraws the list. All cells share one view type and one
 * holder class.
 */
package com.solmedex.omsdk.modules.videomovie.independent.videopick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.modules.videomovie.independent.VideoModelListener;

import java.util.ArrayList;
import java.util.List;

public class VideoAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<VideoModel> videos = new ArrayList<>();

    private VideoModelListener listener;

    /**
     * The context must be a VideoPickActivity, because it is cast to one and kept as the click
     * listener; any other context throws ClassCastException here.
     */
    public VideoAllAdapter(Context context) {
        this.context = context;
        this.listener = (VideoPickActivity)context;
    }

    /**
     * Keeps the caller's list itself and does not notify the view; VideoAllFragment calls it right
     * after setAdapter while its view is being created.
     */
    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
    }

    private Context context;

    /**
     * Matches by original path rather than identity and stops at the first match, so only one item
     * changes even if paths repeat; with no match nothing is redrawn.
     */
    public void updateChecked(VideoModel model, final Boolean isCheck){
        for( VideoModel v : videos ){
            if( v.getOriginalPath().equals(model.getOriginalPath()) ) {
                v.setChecked(isCheck);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_picker_by_time, parent, false);

        VideoAllAdapter.VideoItemHolder holder = new VideoAllAdapter.VideoItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final VideoModel model = videos.get(position);

        if (holder instanceof VideoAllAdapter.VideoItemHolder) {
            VideoAllAdapter.VideoItemHolder videoHolder = (VideoAllAdapter.VideoItemHolder) holder;
            videoHolder.thumbnail.setPadding(0, 0, 0, 0);

            ImageLoader.loadImage(context, model.getOriginalPath(), videoHolder.thumbnail);

            // A new listener is set on each bind, so a recycled holder reports the model of its
            // current position.
            videoHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( listener != null ){
                        listener.onVideoModel(model);
                    }
                }
            });

            videoHolder.durationText.setText(formatDuration(model.getDuration()));

            if (model.isChecked()) {
                videoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check);
            } else {
                videoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check_null);
            }

            videoHolder.checkIcon.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoItemHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView durationText;
        ImageView checkIcon;

        public VideoItemHolder(View view) {
            super(view);

            durationText = (TextView) view.findViewById(R.id.tv_time);
            thumbnail = (ImageView) view.findViewById(R.id.sdv_item);
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);

            // The placeholder background is set once per holder and sits behind whatever the
            // loader puts in the image.
            thumbnail.setBackground(context.getResources().getDrawable(R.mipmap.om_null_thumbnail));
        }
    }

    /**
     * Turns milliseconds into zero-padded minutes and seconds with no hour field: 125000 gives mm
     * 2 and ss 5000/1000 = 5, so "02:05", while 3723000 gives "62:03".
     */
    public static String formatDuration(long duration) {

        long mm = (duration / 60000);
        long ss = (duration % 60000/1000);

        String mmStr = "" + mm;
        String ssStr = "" + ss;
        return (mm<10? "0"+mm: mmStr) + ":" + (ss<10? "0"+ss: ssStr);
    }

    /**
     * There is a single view type, and its value equals VideoTimeAdapter.TYPE_MEDIA.
     */
    @Override
    public int getItemViewType(int position) {

        return 2;
    }

}
