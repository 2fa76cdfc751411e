/*
 * Lists local MP3 tracks in a RecyclerView and reports the user's pick to the host activity
 * through BgMusicUse. onCreateView inflates the layout and calls initList. initList wires a
 * MusicSourceAdapter, blocks touches, and starts a background thread that queries
 * LoaderLocalMusic, keeps only urls ending in "mp3" and hands the result back on the UI thread. A
 * draft given through setDraftModel reaches the adapter either at once, if the adapter exists, or
 * when the list arrives. Hiding or stopping the fragment clears the adapter's selection.
 */
package com.solmedex.omsdk.modules.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.BgMusicUse;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.util.ArrayList;
import java.util.List;

public class MusicLocalFragment extends Fragment {
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MediaPlayer mediaPlayer;
    private MusicSourceAdapter adapter;
    private FragmentActivity activity;
    /**
     * Replaced as a whole on the UI thread when loading finishes; click positions index straight
     * into it.
     */
    private List<LoaderLocalMusic.MusicInfo> musicList = new ArrayList<>();
    private BgMusicUse callback;
    /**
     * True from the start of the background load until the list is delivered; the touch listener
     * swallows events while it is set.
     */
    private boolean loading = false;
    private MusicDraftModel draftModel;

    /**
     * Can run before onCreateView; the stored draft is applied again after the list loads, so an
     * early call is not lost.
     */
    public void setDraftModel(MusicDraftModel draftModel) {
        this.draftModel = draftModel;
        if (adapter != null) {
            adapter.selectDraft(draftModel);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so the loader thread can reach the content resolver and runOnUiThread without
        // calling getActivity from off the UI thread.
        activity = getActivity();
    }

    public static MusicLocalFragment newInstance() {
        MusicLocalFragment fragment = new MusicLocalFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.om_fragment_local_music, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_local_music);
        initList();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Release runs on a new thread, and the field is set to null there rather than on the
        // caller's thread.
        if (hidden) {
            if (mediaPlayer != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }).start();
            }
            // Clears the adapter's selected item each time the fragment is hidden, whether or not
            // a player existed.
            adapter.clearSelection();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }).start();
        }
        adapter.clearSelection();
    }

    private void initList() {
        layoutManager = new LinearLayoutManager(getActivity());
        // 设置布局管理器
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicSourceAdapter("local", getActivity());
        // The host activity must implement BgMusicUse, or this cast throws ClassCastException.
        callback = (BgMusicUse) getActivity();
        adapter.setItemClickListener(new MusicSourceAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // Position -1 sends "local" with no track, position 0 sends all nulls, and any
                // other position sends that entry's url, its duration as a string, a fresh
                // generated id and its title; for example, position 3 sends musicList.get(3), so
                // entry 0 is never sent.
                if (position == -1)
                    callback.onBgMusicUse("local", null, null, null, null);
                else if (position == 0)
                    callback.onBgMusicUse(null, null, null, null, null);
                else
                    callback.onBgMusicUse("local", musicList.get(position).getUrl(), musicList.get(position).getDuration() + "", FileNameUtil.generateId(), musicList.get(position).getTitle());

            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list ignores scrolls and taps while
                // loading; false lets it through.
                if (loading) return true;
                return false;
            }
        });

        //加载本地音乐
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderLocalMusic loaderMusic = LoaderLocalMusic.instance(activity.getApplicationContext()
                        .getContentResolver());
                List<LoaderLocalMusic.MusicInfo> list = loaderMusic.getMusicList();
                final List<LoaderLocalMusic.MusicInfo> found = new ArrayList<>();

                for (LoaderLocalMusic.MusicInfo info : list) {
                    // The suffix check is case-sensitive: "a.mp3" is kept, but "a.MP3" is dropped.
                    if (info.getUrl().endsWith("mp3")) found.add(info);
                }
                // The adapter and the fields are touched only on the UI thread, so the filtered
                // list is posted back there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        musicList = found;
                        adapter.setLocalMusicList(musicList);
                        // Applied after the list is set so that the draft can be matched against
                        // the loaded entries.
                        if (draftModel != null)
                            adapter.selectDraft(draftModel);
                        // Cleared last, so touches resume only once the data is in place.
                        loading = false;
                    }
                });
            }
        }).start();

    }


}
