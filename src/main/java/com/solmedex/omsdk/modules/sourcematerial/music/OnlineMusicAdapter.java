/*
 * Lists online music results with a trailing load-more footer, a download button whose icon
 * reflects any local copy, and a play area that streams the remote file through one shared
 * MediaPlayer. Each bind looks the item up in the local music table by id and compares the stored
 * version with the item's create_time to pick the download, update or done icon. Playback is keyed
 * by file_path: playingPath names the streaming item, timeViews maps paths to bound holders, and a
 * one-second Timer posts to a Handler that writes the position into that holder's time text.
 * Download clicks reach the listener after a network check and, for large files, an optional
 * confirmation dialog. Click handlers exist only when a download listener is set; stopPlayback
 * tears down timer, player and the playing row's look.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setData; getItemCount then returns 0, so not even the footer is shown.
     */
    private List<SearchScBean.DataListBean> dataList;
    private MediaPlayer player;
    private OnItemDownloadListener itemListener;
    private Context context;
    /**
     * Maps a file path to the holder bound for it, letting the handler, the completion listener
     * and stopPlayback restyle the playing row without a rebind.
     */
    private Map<String, OnlineItemHolder> timeViews = new HashMap<>();
    /**
     * file_path of the item being streamed, or null when nothing plays.
     */
    private String playingPath;

    private Timer playTimer;
    private OnlinePlayProgressTask playTask;
    /**
     * Starts true: the footer shows its progress bar and text; false hides the footer row.
     */
    private boolean showItems = true;

    /**
     * Ticks are ignored unless a path is set and the player reports playing, which also covers the
     * wait before prepareAsync completes. The context must be an Activity because of the cast
     * below.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (playingPath != null) {
                if(player != null && player.isPlaying()) {
                    LogUtil.d("======"
                            + DateTimeUtils.coverMilliSecondToTimeShort(player.getCurrentPosition()));
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeViews.get(playingPath).timeText.setText(DateTimeUtils
                                    .coverMilliSecondToTimeShort(player.getCurrentPosition()));
                        }
                    });
                }
            }
        }
    };

    /**
     * The context serves toasts, image loading, network checks, dialogs and the handler's Activity
     * cast.
     */
    public OnlineMusicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself without copying it.
     */
    public void setData(List<SearchScBean.DataListBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a music row; any other type, which getItemViewType gives only to the last
        // position, is the footer.
        if (viewType == 0){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_item_music_down, parent, false);
            return new OnlineItemHolder(itemView);
        }else {
            View footer = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_footer_view_load_more, parent, false);
            return new FooterHolder(footer);
        }
    }

    public interface OnItemDownloadListener {
        void onDownloadClick(View v, int position);
    }

    public void setItemListener(OnItemDownloadListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer uses no item data; hiding it also zeroes its padding.
        if (holder instanceof FooterHolder){
            FooterHolder footer = (FooterHolder) holder;
            if (showItems){
                footer.itemView.setVisibility(View.VISIBLE);
                footer.progressBar.setVisibility(View.VISIBLE);
                footer.contentText.setVisibility(View.VISIBLE);
            }else {
                footer.itemView.setPadding(0,0,0,0);
                footer.itemView.setVisibility(View.GONE);
            }
            return;
        }

        final OnlineItemHolder itemHolder = (OnlineItemHolder) holder;
        if (dataList == null || dataList.size() == 0) return;
        final SearchScBean.DataListBean bean = dataList.get(position);

        itemHolder.nameText.setText(bean.name);

        Map<String, String> tags = new HashMap<>();
        tags.put("sc_id", bean.id);
        // Queries the local table on every bind, so the icon reflects the database at bind time.
        MusicScModel model = LocalDataManager.getInstance().getMusicDao().querById(bean.id);
        // Re-enabled first because the holder may come from a row whose bind disabled it.
        itemHolder.downIcon.setEnabled(true);
        if (model == null) {
            ImageLoader.loadImage(context,
                    R.mipmap.om_ic_sc_music_down, itemHolder.downIcon);
        } else {
            // Both strings must parse as longs or Long.valueOf throws. A stored version older than
            // create_time shows the update icon, for example 100 against 200; an equal or newer
            // one shows the done icon and disables the button.
            if (Long.valueOf(model.getmVersion()) < Long.valueOf(bean.create_time)) {
                ImageLoader.loadImage(context,
                        R.mipmap.om_ic_sc_music_update, itemHolder.downIcon);
            } else {
                ImageLoader.loadImage(context,
                        R.mipmap.om_ic_sc_music_down_ok, itemHolder.downIcon);
                itemHolder.downIcon.setEnabled(false);
            }
        }

        // Registers this holder under its path so the playing row can be found without a rebind.
        timeViews.put(bean.file_path, itemHolder);
        // equalsIgnoreCase returns false for a null argument, so with nothing playing every row
        // takes the idle look.
        if (bean.file_path.equalsIgnoreCase(playingPath)) {
            itemHolder.playLayout.setBackgroundResource(R.drawable.om_round_left_gree_bg);
            itemHolder.playIcon.setImageResource(R.mipmap.om_ic_sc_musc_playing);
            itemHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            itemHolder.playLayout.setBackgroundResource(R.drawable.om_round_white_left_bg);
            itemHolder.playIcon.setImageResource(R.mipmap.om_ic_sc_music_play);
            itemHolder.timeText.setVisibility(View.GONE);
        }

        // With no listener set, neither download nor play clicks are handled.
        if (itemListener != null) {
            itemHolder.downIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the position fixed
                    // when this row was bound.
                    final int position = holder.getLayoutPosition();
                    //无网络不作处理
                    if (NetworkUtils.getNetworkType(context) == 0) {
                        ToastUtils.showShortToast(context, "连接失败，请连接对应网络");
                    } else {
                        //音乐文件过大，提示消耗流量
                        if (Double.valueOf(bean.size) > 1024 * 1024
                                && (NetworkUtils.getNetworkType(context) != 1)) {
                            TipsDialog dialog = new TipsDialog(context, "温馨提示", "当前为无Wi-Fi状态，是否继续使用数据流量"
                                    , new TipsDialog.TipsDialogListener() {
                                @Override
                                public void onConfirm() {
                                    // Uses the position read when the download button was clicked.
                                    itemListener.onDownloadClick(itemHolder.itemView, position);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        } else {
                            itemListener.onDownloadClick(itemHolder.itemView, position);
                        }
                    }
                }
            });

            itemHolder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Created on the first tap and reused until stopPlayback releases it.
                    if (player == null){
                        player = new MediaPlayer();
                    }
                    // Tapping the playing row resets the player, which ends the stream; the timer
                    // keeps running and its ticks are skipped.
                    if(bean.file_path.equalsIgnoreCase(playingPath)){
                        LogUtil.d("===== mCurPlayUrl = view");
                        player.reset();
                        playingPath = null;
                    }else {
                        if(playingPath != null){
                            LogUtil.d("===== mCurPlayUrl not null");
                        }else {
                            LogUtil.d("===== mCurPlayUrl null");
                        }
                        // Checked before anything changes, so without a network the current
                        // playback, playingPath and row looks are left untouched.
                        if (NetworkUtils.getNetworkType(context) == 0) {
                            ToastUtils.showShortToast(context, "连接失败，请连接对应网络");
                            return;
                        }
                        // Replaces any earlier listener; on completion it restyles the holder
                        // registered under playingPath in place, without a rebind, then clears the
                        // path.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                LogUtil.d("========== over ");
                                timeViews.get(playingPath).timeText.setText("00:00");
                                timeViews.get(playingPath).timeText.setVisibility(View.GONE);
                                timeViews.get(playingPath).playLayout.setBackgroundResource(R.drawable.om_round_white_left_bg);
                                timeViews.get(playingPath).playIcon.setImageResource(R.mipmap.om_ic_sc_music_play);
                                playingPath = null;
                            }
                        });
                        // Returning false makes MediaPlayer also call the completion listener
                        // after this toast, which resets the playing row.
                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                ToastUtils.showShortToast(context, "连接失败，请连接对应网络");
                                return false;
                            }
                        });
                        try {
                            player.reset();
                            String path = bean.file_path;
                            // Paths starting with //nss get an http: scheme; other paths are used
                            // as they are.
                            if(path.startsWith("//nss")){
                                path = "http:" + path;
                            }
                            player.setDataSource(context, Uri.parse(path));//设置音频来源
                            // prepareAsync() returns at once; playback starts when the stream is
                            // ready.
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            player.prepareAsync();//当设置完了就会进入准备状态--->prepare()
                            // The timer is made once; any earlier task is cancelled and a new one
                            // scheduled to run at once and then every 1000 ms, since a cancelled
                            // TimerTask cannot be scheduled again. This leaves a single task
                            // ticking.
                            if (playTimer == null) {
                                LogUtil.d("====== mTimer null");
                                playTimer = new Timer();
                            }
                            if (playTask != null) {
                                playTask.cancel();
                                playTask = null;
                            }
                            if (playTask == null) {
                                LogUtil.d("====== musicTimerTask null");
                                playTask = new OnlinePlayProgressTask();
                            }
                            playTimer.schedule(playTask, 0, 1000);//开始计时
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(context, "连接失败，请连接对应网络");
                            playingPath = null;
                            notifyDataSetChanged();
                            return;
                        }
                        // Set right after prepareAsync is issued, so the row takes the playing
                        // look while the stream is still loading.
                        playingPath = bean.file_path;
                    }
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One extra position holds the footer; for example, 10 items give a count of 11 with the
        // footer at position 10.
        return dataList != null ? dataList.size()+1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets the footer type.
        if(position+1 == getItemCount()){
            return 1;
        }else {
            return 0;
        }
    }

    class OnlineItemHolder extends RecyclerView.ViewHolder {
        public ImageView downIcon;
        public TextView timeText;
        public TextView nameText;
        public LinearLayout playLayout;
        public ImageView playIcon;

        public OnlineItemHolder(View itemView) {
            super(itemView);
            downIcon = (ImageView) itemView.findViewById(R.id.ibtn_down);
            timeText = (TextView) itemView.findViewById(R.id.tv_play);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            playLayout = (LinearLayout) itemView.findViewById(R.id.ll_play);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_paly);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView contentText;

        public FooterHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Cancels the ticker and releases any player. If a row is playing, it resets that row and
     * clears playingPath.
     */
    public void stopPlayback() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            playTask = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        // The playing row is restyled through its registered holder because no rebind follows
        // here.
        if (playingPath != null) {
            timeViews.get(playingPath).timeText.setText("00:00");
            timeViews.get(playingPath).timeText.setVisibility(View.GONE);
            timeViews.get(playingPath).playLayout
                    .setBackgroundResource(R.drawable.om_round_white_left_bg);
            timeViews.get(playingPath).playIcon.setImageResource(R.mipmap.om_ic_sc_music_play);
            playingPath = null;
        }
    }

    /**
     * Takes effect the next time the footer is bound, so a rebind must follow for it to show.
     */
    public void setShowItems(boolean showItems) {
        this.showItems = showItems;
    }

    /**
     * Runs on the Timer's own thread and only posts a message; the handler does the view work.
     */
    private class OnlinePlayProgressTask extends TimerTask {
        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);
        }
    }
}
