/*
 * Shows downloaded music items as list rows: tapping a name toggles its selection, and tapping the
 * play area plays the file from local storage through one shared MediaPlayer. Selections are kept
 * in a map keyed by model id, and the select listener receives the new count after each toggle.
 * The playing row is identified by its download path, compared ignoring case, so each rebind
 * restyles whichever row matches playingPath. A Timer task posts a message every second to a
 * Handler, which writes the current position into the time view registered for that path. Click
 * handlers are attached only when a select listener is set, so setSelectListener must come before
 * rows are bound; releasePlayer frees the player and the ticker.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.model.ScModel;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LocalMusicAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData is called; getItemCount then reports 0.
     */
    private List<ScModel> dataList;

    private MediaPlayer player;
    /**
     * Selected models keyed by getId(); getSelectedItems returns this same map, so callers see
     * later toggles.
     */
    private HashMap<String, ScModel> selectedItems;
    private OnSelectCountListener selectListener;
    private Context context;
    /**
     * Maps a download path to the time TextView of a bound row; entries are added or overwritten
     * on bind and never removed.
     */
    private Map<String, TextView> timeViews = new HashMap<>();
    /**
     * Download path of the item being played, or null when nothing plays.
     */
    private String playingPath;

    /**
     * Created on the first successful play and cleared only by releasePlayer.
     */
    private Timer playTimer;
    /**
     * Scheduled once at a one-second period, so later plays reuse the same ticking task.
     */
    private PlayProgressTask playTask;
    /**
     * Ticks are ignored unless a path is set and the player reports playing, so a stopped or
     * finished track leaves its time text as it was. The constructor's context must be an Activity
     * because of the cast below.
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
                            timeViews.get(playingPath).setText(DateTimeUtils
                                    .coverMilliSecondToTimeShort(player.getCurrentPosition()));
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is created by createItemHolder, so the cast holds for any holder this adapter
        // made.
        LocalMusicAdapter.LocalItemHolder itemHolder = (LocalMusicAdapter.LocalItemHolder) holder;
        bindItemHolder(itemHolder, position);
    }

    /**
     * The context is kept for the progress handler, which casts it to Activity.
     */
    public LocalMusicAdapter(Context context) {
        this.context = context;
        selectedItems = new HashMap<>();
    }

    /**
     * Replaces the list reference and drops every selection without calling the select listener.
     */
    public void setData(List<ScModel> dataList) {
        this.dataList = dataList;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Like setData, this does not report the new count of 0 to the listener.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public HashMap<String, ScModel> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The type argument is not used; every row inflates the same layout.
     */
    public LocalItemHolder createItemHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.om_item_manage_music_down, parent, false);
        return new LocalItemHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public interface OnSelectCountListener {
        void onSelectCountChanged(int count);
    }

    public void setSelectListener(OnSelectCountListener listener) {
        this.selectListener = listener;
    }

    /**
     * Restyles the whole row from current state because holders are reused: the selection look
     * comes from selectedItems and the play look from playingPath.
     */
    public void bindItemHolder(final LocalItemHolder holder, int position) {
        final ScModel model = dataList.get(position);

        if (selectedItems.containsKey(model.getId())) {
            holder.container.setBackgroundResource(R.drawable.om_round_white_bg_gree);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setBackgroundResource(R.mipmap.om_ic_sc_check);
        } else {
            holder.container.setBackgroundResource(R.drawable.om_round_white_no_bother_bg);
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(model.getName());

        // Registers this row's time view so the handler can reach it by path without a rebind.
        timeViews.put(model.getDownloadPath(), holder.timeText);
        // equalsIgnoreCase returns false for a null argument, so while nothing plays every row
        // takes the idle look.
        if (model.getDownloadPath().equalsIgnoreCase(playingPath)) {
            holder.playLayout.setBackgroundResource(R.drawable.om_round_left_gree_bg);
            holder.playIcon.setImageResource(R.mipmap.om_ic_sc_musc_playing);
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.playLayout.setBackgroundResource(R.drawable.om_round_white_left_bg);
            holder.playIcon.setImageResource(R.mipmap.om_ic_sc_music_play);
            holder.timeText.setVisibility(View.GONE);
        }

        // Without a select listener no click handlers are attached, for selection or for play.
        if (selectListener != null) {
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the row in place and updates the map without a rebind; for example,
                    // selecting a third item reports 3 to the listener.
                    if (selectedItems.containsKey(model.getId())) {
                        holder.container.setBackgroundResource(R.drawable.om_round_white_no_bother_bg);
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                        selectedItems.remove(model.getId());
                    } else {
                        holder.container.setBackgroundResource(R.drawable.om_round_white_bg_gree);
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        holder.checkIcon.setBackgroundResource(R.mipmap.om_ic_sc_check);
                        selectedItems.put(model.getId(), model);
                    }

                    selectListener.onSelectCountChanged(selectedItems.size());
                }
            });

            holder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is created on the first tap and reused until releasePlayer.
                    if (player == null) {
                        player = new MediaPlayer();
                    }
                    // Tapping the playing row stops it; the stopped player is reset before the
                    // next file is loaded.
                    if(model.getDownloadPath().equalsIgnoreCase(playingPath)){
                        LogUtil.d("===== mCurPlayUrl = view");
                        player.stop();
                        playingPath = null;
                    }else {
                        if(playingPath != null){
                            LogUtil.d("===== mCurPlayUrl not null");
                        }else {
                            LogUtil.d("===== mCurPlayUrl null");
                        }
                        // Replaces any earlier listener. On completion it resets the row that was
                        // tapped here, clears the playing path and rebinds every row.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                holder.timeText.setText("");
                                holder.timeText.setVisibility(View.GONE);
                                holder.playLayout.setBackgroundResource(R.drawable.om_round_white_left_bg);
                                holder.playIcon.setImageResource(R.mipmap.om_ic_sc_music_play);
                                playingPath = null;
                                notifyDataSetChanged();
                            }
                        });
                        try {
                            // reset returns the player to its idle state so setDataSource is
                            // allowed whether it was stopped, completed or never used.
                            player.reset();
                            // The full location is sMaterialPath followed directly by the stored
                            // download path.
                            player.setDataSource(FilePathManager.sMaterialPath+model.getDownloadPath());//设置音频来源
                            // prepare blocks until the local file is ready, so start can follow at
                            // once.
                            player.prepare();//当设置完了就会进入准备状态--->prepare()
                            player.start();
                            // The path is set only after start returns; if any step throws, the
                            // catch clears it instead.
                            playingPath = model.getDownloadPath();
                            // The timer and its task are made once and keep ticking between
                            // tracks; the handler skips ticks while nothing plays.
                            if (playTimer == null) {
                                LogUtil.d("====== mTimer null");
                                playTimer = new Timer();
                            }
                            if (playTask == null) {
                                LogUtil.d("====== musicTimerTask null");
                                playTask = new PlayProgressTask();
                                playTimer.schedule(playTask, 0, 1000);//开始计时
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            playingPath = null;
                        }
                    }
                    // Rebinding all rows moves the playing look from the previous row to the
                    // tapped one.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Holds one row's views; the constructor zeroes the play area's margins, which needs the play
     * layout's parent to be a RelativeLayout for the cast to hold.
     */
    class LocalItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView checkIcon;
        public TextView timeText;
        public TextView nameText;
        public LinearLayout playLayout;
        public ImageView playIcon;

        public LocalItemHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_data);
            checkIcon = (ImageView) itemView.findViewById(R.id.ibtn_down);
            timeText = (TextView) itemView.findViewById(R.id.tv_play);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            playLayout = (LinearLayout) itemView.findViewById(R.id.ll_play);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_paly);

            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            playLayout.setLayoutParams(params);
        }

    }

    /**
     * Releases the player and stops the ticker. The player is set to null so the next tap creates
     * a new one.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            playingPath = null;
        }
        // Cancelling the timer discards its task too, so both are cleared and the next play
        // schedules a fresh pair.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            playTask = null;
        }
    }

    /**
     * Runs on the Timer's own thread and only posts a message, leaving all view work to the
     * handler.
     */
    private class PlayProgressTask extends TimerTask {
        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);
        }
    }
}
