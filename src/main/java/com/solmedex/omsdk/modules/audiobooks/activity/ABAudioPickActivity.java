/*
 * Lets the user pick local audio files from a list, converts each selected file with FFmpeg into
 * an mp3 in the voice folder, and returns the results to the calling activity as part drafts.
 * initView builds the list and loads local music in the background; tapping next pauses preview
 * playback and starts encoding on a background task. Each FFmpeg command runs asynchronously, but
 * the worker thread blocks on a shared lock until a listener callback sets commandDone, so files
 * are converted one at a time in selection order. On success the list of drafts goes back under
 * the "data" extra with RESULT_OK; if any file fails, no result is set.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.modules.audiobooks.AudiobookPresenterImpl;
import com.solmedex.omsdk.modules.audiobooks.adapter.PickMusicAdapter;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ABAudioPickActivity extends BaseABActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private PickMusicAdapter adapter;
    /**
     * Written by whichever listener callback fires and read by the worker thread once
     * waitForCommand returns, so it only ever reflects the most recent command.
     */
    private boolean lastCommandSuccess = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_next) {
            // Stops any preview playback from the list before the encoding run starts.
            adapter.pausePlayback();
            encodeSelectedAudios();
        }
    }

    /**
     * Serves only as the monitor object for lock; it has no state of its own.
     */
    public class MyObject implements Serializable {
    }

    private MyObject lock = new MyObject();
    /**
     * Guarded by lock: reset to false before each command and set to true by either listener
     * callback, which also wakes the waiting worker.
     */
    private boolean commandDone = false;

    /**
     * Blocks the calling thread until commandDone is true. Because the flag is checked under the
     * same lock the callbacks use, a callback that finishes before wait is reached leaves the flag
     * true and the loop exits without waiting. Any exception, including interruption, is swallowed
     * and the method returns early.
     */
    private void waitForCommand() {
        try {
            synchronized (lock) {
                while (!commandDone) {
                    lock.wait();
                }
            }
        } catch (Exception e) {

        }
    }


    private void encodeSelectedAudios() {
        // With nothing selected, a short toast is shown and no background work starts.
        if (adapter.getSelectedMusic().size() == 0) {
            ToastUtils.showShortToast(ABAudioPickActivity.this, "请选择音频");
            return;
        }
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                List<LoaderLocalMusic.MusicInfo> data = adapter.getSelectedMusic();
                LogUtil.d("ab audio pick data size:" + data.size());
                List<ABPartDraftModel> models = new ArrayList<>();
                // The output folder is created on first use so FFmpeg has a directory to write
                // into.
                String voiceSavePath = FilePathManager.sVoicePath;
                if (!new File(voiceSavePath).exists()) {
                    new File(voiceSavePath).mkdirs();
                }
                for (LoaderLocalMusic.MusicInfo item : data) {
                    // Each item gets a freshly generated file name, so two picks of the same
                    // source produce two separate outputs.
                    String pickedName = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    String command = FFmpegUtil.getUniformAudioCommand(item.getUrl(), pickedName, "#");
                    List<String> commands = new ArrayList<String>();
                    commands.add(command);

                    long beginTime = System.currentTimeMillis();
                    // The flag is reset under the lock before launching the command; otherwise a
                    // true value left from the previous item would let waitForCommand return at
                    // once.
                    synchronized (lock) {
                        commandDone = false;
                    }

                    FFmpegUtil.executeBatchCommand(commands, new FFmpegUtil.ExecuteCommandListener() {

                        @Override
                        public void onDone(boolean success) {
                            lastCommandSuccess = success;
                            synchronized (lock) {
                                commandDone = true;
                                lock.notify();
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            lastCommandSuccess = false;
                            synchronized (lock) {
                                commandDone = true;
                                lock.notify();
                            }
                        }
                    }, "#");

                    // Blocks this background thread until the listener reports; this loop relies
                    // on running off the main thread.
                    waitForCommand();  //同步执行的方案
                    LogUtil.e("excute sec:" + (System.currentTimeMillis() - beginTime));

                    // Returning null abandons the drafts built so far; onDone then takes the
                    // failure branch and shows a toast instead of setting a result.
                    if (!lastCommandSuccess) {
                        return null;
                    } else {
                        // Duration is read from the original source file rather than the converted
                        // output; it is 0 if reading fails.
                        int duration = getMp3Duration(item.getUrl());
                        ABPartDraftModel model = new ABPartDraftModel();
                        model.duration = duration;
                        model.projectPath = pickedName;
                        model.originalPath = item.getUrl();
                        models.add(model);
                    }
                }
                return models;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(getActivity(), "音频编码中");
            }

            @Override
            public void onDone(Object object) {
                LoadingDialogManager.getInstance().dismiss();
                // A non-null result means every selected item converted successfully, because any
                // failure returns null.
                if (object != null) {
                    List<ABPartDraftModel> models = (List<ABPartDraftModel>) object;
                    Intent it = new Intent();
                    it.putExtra("data", (Serializable) models);
                    setResult(RESULT_OK, it);
                    // FFmpegUtil.clear is called only on the success path, after the result is set
                    // and before the activity closes.
                    FFmpegUtil.clear();
                    finish();
                } else {
                    //数据解析失败
                    ToastUtils.showShortToast(getActivity(), "数据处理失败：" + null);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogManager.getInstance().dismiss();
                LogUtil.e("ab audio pick on error:" + e.getMessage());
                ToastUtils.showShortToast(getActivity(), "数据处理失败：" + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    private void loadAudioData() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                return presenter.getLocalMusicList();
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(getActivity(), "数据加载中");
            }

            @Override
            public void onDone(Object object) {
                LoadingDialogManager.getInstance().dismiss();
                // A null or empty list leaves the no-data view visible and the list unchanged.
                if (object == null) return;
                List<LoaderLocalMusic.MusicInfo> data = (List<LoaderLocalMusic.MusicInfo>) object;
                if (data != null && data.size() != 0) {
                    findView(R.id.tv_no_data_view).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setData(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(getActivity(), "数据加载失败");
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ab_audio_pick;
    }

    @Override
    public void initView() {
        // The presenter must exist before loadAudioData, because the background task calls
        // presenter.getLocalMusicList.
        presenter = new AudiobookPresenterImpl(this);
        initViews();
        loadAudioData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rlv_audios);
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);
        // A vertical linear layout shows the local music as a single scrolling column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PickMusicAdapter(this);
        recyclerView.setAdapter(adapter);
        TextView title = (TextView) findView(R.id.tv_title);
        title.setText("本机音频");
    }

    /**
     * Returns the length in milliseconds as MediaPlayer.getDuration reports it, or 0 when any step
     * throws. The player is created from the path, reset, given the path again as a data source,
     * prepared, and always released in the finally block.
     */
    @Override
    public int getMp3Duration(String mp3SourcePath) {

        int duration = 0;
        MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(mp3SourcePath));
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mp3SourcePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            LogUtil.w("ab audio pick  === mediaPlayer.getDuration() error:" + e.getMessage());
            LogUtil.w("ab audio pick  === mediaPlayer.getDuration() error:path:" + mp3SourcePath);
            e.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        LogUtil.w("ab audio pick  === mediaPlayer.getDuration()" + duration);
        return duration;
    }

    /**
     * These view callbacks from the audiobook interface do nothing on this screen; its own loading
     * dialog and toasts go through LoadingDialogManager and ToastUtils directly.
     */
    @Override
    public void onAudioAdded(Object object) {

    }

    @Override
    public void onAudioCropped(ABPartDraftModel draft) {

    }

    @Override
    public void showLoading(String tips) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String text) {

    }

    @Override
    public void onEmptyDraft() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop and release the preview player once the page is gone.
        adapter.releasePlayer();
    }
}
