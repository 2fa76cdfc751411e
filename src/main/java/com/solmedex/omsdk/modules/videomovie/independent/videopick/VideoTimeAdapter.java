/*
 * Shows videos grouped by date. setDays flattens a list of VideoInDays into display rows: a header
 * row with the day's date and video count, followed by one row per video. Header rows map to
 * TYPE_DATE and video rows to TYPE_MEDIA, which pick the layout and holder and let the fragment's
 * grid give headers a full row. A tap on a thumbnail goes to the VideoModelListener taken from the
 * context, and updateChecked flips one video's checked flag by path.
 */
package com.solmedex.omsdk.modules.videomovie.independent.videopick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.VideoInDays;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.modules.videomovie.independent.VideoModelListener;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int TYPE_DATE = 1;
    public static final int TYPE_MEDIA = 2;

    /**
     * Flattened rows rebuilt by setDays; the positions the RecyclerView sees index into this list.
     */
    private List<DisplayItem> items = new ArrayList<>();

    /**
     * Copy of the last list passed to setDays.
     */
    List<VideoInDays> days = new ArrayList<>();

    VideoModelListener listener;

    /**
     * One row: headers set date, count and the day's video list, while video rows set the video
     * plus their day's date and count.
     */
    class DisplayItem {
        int type = 0;  //0: 日期标题, 1: 视频
        long date;  //显示日期

        int count;  //该日视频的总数

        VideoModel video;
        List<VideoModel> videos;

    }

    Context context;

    public VideoTimeAdapter(Context context) {
        this.context = context;
        // As in VideoAllAdapter, the context must be a VideoPickActivity or construction throws.
        this.listener = (VideoPickActivity)context;
    }

    /**
     * Header rows have no video and are skipped; the first video row whose original path matches
     * is updated, then the whole list is redrawn.
     */
    public void updateChecked(VideoModel model, final Boolean isCheck){
        for( DisplayItem di : items ){
            if( di.video != null && di.video.getOriginalPath().equals(model.getOriginalPath()) ) {
                di.video.setChecked(isCheck);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setDays(List<VideoInDays> days) {

        this.days.clear();
        this.days.addAll(days);

        // 重新组织数据
        items.clear();
        VideoInDays last = null;
        // Only adjacent days are compared, by their formatted date string. If two adjacent entries
        // format to the same date, the second gets no header and its videos follow the first
        // one's, while the header keeps the first entry's count: 3 videos then 2 on the same date
        // give one header showing 3, followed by five video rows.
        for (VideoInDays day : days) {

            if (last == null || !DateTimeUtils.dateToStr(new Date(last.date)).equals(DateTimeUtils.dateToStr(new Date(day.date)))) {
                DisplayItem item = new DisplayItem();
                item.type = 0;
                item.count = day.videoList.size();
                item.date = day.date;
                item.videos = day.videoList;
                items.add(item);
            }

            List<VideoModel> videos = day.videoList;

            for (VideoModel photo : videos) {
                DisplayItem item = new DisplayItem();
                item.type = 1;
                item.video = photo;
                item.date = day.date;
                item.count = day.videoList.size();
                items.add(item);
            }

            last = day;
        }

        notifyDataSetChanged();
    }

    /**
     * Row type 0 becomes TYPE_DATE and any other becomes TYPE_MEDIA; the fragment's span lookup
     * and spacing decoration both call this.
     */
    @Override
    public int getItemViewType(int position) {
        DisplayItem displayItem = items.get(position);

        if (displayItem.type == 0) {
            return TYPE_DATE;
        } else {
            return TYPE_MEDIA;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_DATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_by_time, parent, false);

            DateHeaderHolder holder = new DateHeaderHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_picker_by_time, parent, false);

            VideoItemHolder holder = new VideoItemHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final DisplayItem item = items.get(position);

        // Video rows bind thumbnail, click and duration; any other holder is treated as a date
        // header.
        if (holder instanceof VideoItemHolder) {
                VideoItemHolder itemHolder = (VideoItemHolder) holder;
                itemHolder.thumbnail.setPadding(0, 0, 0, 0);

                ImageLoader.loadImage(context, item.video.getOriginalPath(), itemHolder.thumbnail);

                itemHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( listener != null ){
                            // A new listener is set on each bind, so a recycled holder reports its
                            // current row's video.
                            listener.onVideoModel(item.video);
                        }
                    }
                });

            itemHolder.durationText.setText(formatDuration(item.video.getDuration()));

                if (item.video.isChecked()) {
                    itemHolder.checkIcon.setBackgroundResource(R.mipmap.om_check);
                } else {
                    itemHolder.checkIcon.setBackgroundResource(R.mipmap.om_check_null);
                }

            itemHolder.checkIcon.setVisibility(View.GONE);

        } else {
            DateHeaderHolder dateHeaderHolder = (DateHeaderHolder) holder;
            // Shows the same formatted date used for grouping in setDays and the count stored for
            // that header.
            dateHeaderHolder.dateText.setText(DateTimeUtils.dateToStr(new Date(item.date)));
            dateHeaderHolder.countText.setText("" + item.count);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class VideoItemHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView durationText;
        ImageView checkIcon;

        public VideoItemHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.sdv_item);
            durationText = (TextView) view.findViewById(R.id.tv_time);
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

    /**
     * Header holder built on the photo picker's by-time layout, with its checkbox hidden.
     */
    class DateHeaderHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView countText;
        CheckBox checkBox;

        public DateHeaderHolder(View view) {
            super(view);

            dateText = (TextView) view.findViewById(R.id.tv_time);
            countText = (TextView) view.findViewById(R.id.tv_count);
            checkBox = (CheckBox) view.findViewById(R.id.cb_pick_photo);
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Same as VideoAllAdapter.formatDuration: 65000 ms gives "01:05".
     */
    public static String formatDuration(long duration) {

        long mm = (duration / 60000);
        long ss = (duration % 60000/1000);

        String mmStr = "" + mm;
        String ssStr = "" + ss;
        return (mm<10? "0"+mm: mmStr) + ":" + (ss<10? "0"+ss: ssStr);
    }

}
