/*
 * Lists local music tracks with a checkbox each and lets the user preview one track at a time.
 * Tapping a row toggles the track in a map keyed by track id, which getSelectedMusic copies out.
 * Tapping a play icon starts or pauses a single shared MediaPlayer and records the playing row in
 * playingPosition. Each change calls notifyDataSetChanged, so bindItem redraws every checkbox and
 * play icon from that state. releasePlayer frees the player, and a later play creates a new one.
 */
package com.solmedex.omsdk.modules.audiobooks.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickMusicAdapter extends RecyclerView.Adapter<PickMusicAdapter.PickMusicViewHolder> {

    private Context context;
    private List<LoaderLocalMusic.MusicInfo> musicList;
    /**
     * Keyed by track id, so selections outlast setData and rebinding as long as the ids match.
     * HashMap keeps no order, so getSelectedMusic does not follow list order.
     */
    private Map selectedMap = new HashMap<Long, LoaderLocalMusic.MusicInfo>();
    /**
     * Guards the toggle of selectedMap in the row click handler.
     */
    private Object lock = new Object();
    private  MediaPlayer player;
    /**
     * The row index of the track being previewed, or -1 when none is.
     */
    private int playingPosition = -1;

    public PickMusicAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LoaderLocalMusic.MusicInfo> musicList) {
        // musicList must not be null, since each id is logged before the list replaces the current
        // one.
        for (LoaderLocalMusic.MusicInfo info : musicList) {
            LogUtil.d("setData info id:" + info.getId());
        }
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public List<LoaderLocalMusic.MusicInfo> getSelectedMusic() {
        List<LoaderLocalMusic.MusicInfo> list = new ArrayList<>();
        Collection<LoaderLocalMusic.MusicInfo> values = selectedMap.values();
        for (LoaderLocalMusic.MusicInfo info : values) {
            list.add(info);
        }
        return list;
    }

    @Override
    public PickMusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeId) {
        return newViewHolder(viewGroup, typeId);
    }

    class PickMusicViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CheckBox checkBox;
        TextView titleView;
        ImageView playIcon;

        public PickMusicViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = findView(R.id.cb_ab_pick);
            titleView = findView(R.id.tv_ab_pick);
            playIcon = findView(R.id.iv_music_play);
        }

        public <T extends View> T findView(int resId) {
            return (T) itemView.findViewById(resId);
        }
    }


    public PickMusicViewHolder newViewHolder(ViewGroup viewGroup, int typeId) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_ab_audio_pick, null);
        return new PickMusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PickMusicViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public void bindItem(PickMusicViewHolder viewHolder, final int position) {
        final LoaderLocalMusic.MusicInfo music = musicList.get(position);
        viewHolder.titleView.setText(music.getTitle());
        // getId is boxed to Long for the lookup, matching the keys the click handler puts.
        if (selectedMap.containsKey(music.getId())) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // The play icon's selected state marks the row being previewed.
        if( playingPosition == position){
            viewHolder.playIcon.setSelected(true);
        } else {
            viewHolder.playIcon.setSelected(false);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synchronized (lock) {
                    long id = music.getId();
                    if (selectedMap.containsKey(id)) {
                        selectedMap.remove(id);
                    } else {
                        selectedMap.put(id, music);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on the playing row pauses it. A tap on another row, or on this row
                // while paused, starts the track from the beginning, because playUrl resets the
                // player.
                if( playingPosition == position && isPlaying()){
                    playingPosition = -1;
                    pausePlayback();
                } else {
                    playingPosition = position;
                    playUrl(music.getUrl());
                }
                // Runs after playUrl even when it fails, so the row redraws from the cleared
                // playingPosition.
                notifyDataSetChanged();
            }
        });
    }

    private boolean isPlaying(){
        return player != null && player.isPlaying();
    }


    private void playUrl(String url) {
        // Stops the current track before the shared player is reused.
        pausePlayback();
        if (player == null) {
            // Created once, then reset and reused for each track.
            player = MediaPlayer.create(context, Uri.parse(url));
        }

        try {
            // reset returns the player to its idle state so setDataSource is allowed. prepare runs
            // synchronously, and the prepared listener starts playback.
            player.reset();
            player.setDataSource(url);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When a track ends, no row is shown as playing.
                    playingPosition = -1;
                    notifyDataSetChanged();
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            player.prepare();
        } catch (Exception e) {
            // Failures are logged and no row is shown as playing.
            playingPosition = -1;
            LogUtil.e("play audio pick mp3 error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void pausePlayback() {
        // Pausing keeps the player and its track, though playUrl resets it anyway.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Nulling the field after release makes the next playUrl build a new player. This adapter
     * never calls releasePlayer itself.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setData is given a list.
        return musicList == null ? 0 : musicList.size();
    }
}
