/*
 * Shows the music records saved in the local database as a "sys" list through MusicSourceAdapter
 * and forwards the chosen track to the host activity, which must implement BgMusicUse.
 * onCreateView builds the recycler and adapter. Each onResume locks touches and reloads the
 * records on a background thread, converts them to AssetCloudMusicModel, then on the UI thread
 * hands them to the adapter, reapplies the draft selection and unlocks touches. Hiding or stopping
 * the fragment releases any media player on another thread and clears the adapter's selection.
 */
package com.solmedex.omsdk.modules.music;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.interfaces.BgMusicUse;
import com.solmedex.omsdk.models.AssetCloudMusicModel;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSysFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    RecyclerView recyclerView;

    private MusicSourceAdapter adapter;
    private MediaPlayer mediaPlayer;
    private BgMusicUse bgMusicUse;
    private MusicDraftModel draftModel;
    /**
     * Holds the records without the adapter's "无" placeholder, so adapter position p maps to
     * musicList index p - 1.
     */
    private List<AssetCloudMusicModel> musicList = new ArrayList<>();


    /**
     * If the view isn't built yet, the draft is only stored here and is applied after the next
     * load finishes.
     */
    public void setDraftModel(MusicDraftModel draftModel) {
        this.draftModel = draftModel;
        if (adapter != null) {
            adapter.selectDraft(draftModel);
        }
    }

    private boolean firstLoad = true;

    public MusicSysFragment() {
        // Required empty public constructor
    }

    public static MusicSysFragment newInstance() {
        MusicSysFragment fragment = new MusicSysFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.om_fragment_cloud_music, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_cloud_music);
        setupRecycler();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        touchLocked = true;
        loadMusic();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
            // Needs the adapter from onCreateView; the list shows no mark while hidden, and the
            // next load selects a row again.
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

    private void setupRecycler() {

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new MusicSourceAdapter("sys", getActivity());
        // The host activity must implement BgMusicUse, or this cast throws ClassCastException.
        bgMusicUse = (BgMusicUse) getActivity();
        adapter.setItemClickListener(new MusicSourceAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.d("=======position " + position);
                // -1 comes from tapping the row that is already selected.
                if (position == -1) { // 取消背景音乐
                    bgMusicUse.onBgMusicUse("sys", null, null, null, null);
                } else if (position == 0) { // "无" 背景音乐
                    bgMusicUse.onBgMusicUse(null, null, null, null, null);
                } else {
                    // Subtracting one skips the placeholder the adapter put at index 0, so adapter
                    // row 3 is musicList entry 2.
                    AssetCloudMusicModel musicModel = musicList.get(position - 1);
                    // A missing or zero stored duration is measured from the file instead;
                    // otherwise "000" is appended to the stored text, so "185" is reported as
                    // "185000".
                    if (TextUtils.isEmpty(musicModel.duration) || "0".equalsIgnoreCase(musicModel.duration)) {
                        long duration = VideoUtils.getMp3Duration(FilePathManager.sMaterialPath + musicModel.file_path);
                        bgMusicUse.onBgMusicUse("sys", FilePathManager.sMaterialPath + musicModel.file_path, duration + "", musicModel.id, musicModel.name);
                    } else {
                        bgMusicUse.onBgMusicUse("sys", FilePathManager.sMaterialPath + musicModel.file_path, musicModel.duration + "000", musicModel.id, musicModel.name);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        musicList.clear();

        // While touchLocked is set, every touch on the list is consumed, so rows can't be tapped
        // while musicList is being refilled on the background thread.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchLocked) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Set by onResume and cleared once the loaded list reaches the adapter.
     */
    private boolean touchLocked = false;

    public void loadMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query and the conversion run off the UI thread; only the adapter
                // update is posted back.
                List<MusicScModel> list = LocalDataManager.getInstance().getMusicDao().queryAll();
                musicList.clear();
                musicList.addAll(toAssetModels(list));

            Activity activity = getActivity();
            // A detached fragment has no activity, so the result is dropped and touches stay
            // locked.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("==== MusicScModel.size " + musicList.size());
                    adapter.setCloudMusicList(musicList);
                    if (draftModel != null) {
                        // The draft is reapplied after setCloudMusicList, because that call resets
                        // the selection to the placeholder.
                        adapter.selectDraft(draftModel);
                    }
                    touchLocked = false;
                }
                });
            }
        }).start();
    }

    /**
     * Maps each record field by field: the duration becomes text, and the download path becomes
     * file_path, which click handling prefixes with FilePathManager.sMaterialPath.
     */
    private List<AssetCloudMusicModel> toAssetModels(List<MusicScModel> list) {
        List<AssetCloudMusicModel> assetList = new ArrayList<>();
        for (MusicScModel model : list) {
            AssetCloudMusicModel assetModel = new AssetCloudMusicModel();
            assetModel.name = model.getName();
            assetModel.duration = model.getDuration() + "";
            assetModel.file_path = model.getDownloadPath();
            assetModel.id = model.getId();
            assetList.add(assetModel);
        }
        return assetList;
    }
}
