/*
 * Runs the audiobook clip editor. Each audio part of the draft is shown as a page in a cover-flow
 * pager with its waveform, and the user can add parts from a picker or the recorder, delete, crop,
 * set background music and play the selected part. The presenter holds the draft, and
 * selectedIndex indexes both the presenter's parts and coverItems. refreshCovers rebuilds every
 * page and then refreshCurrent points player and waveForm at the selected page. playFrom and
 * stopPlayback share the playing flag, and a timer sends progress messages that the handler turns
 * into waveform and label updates. Child activities report back through onActivityResult, keyed by
 * request code.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.modules.audiobooks.AudiobookPresenterImpl;
import com.solmedex.omsdk.modules.campusfm.FmPlayerActivity;
import com.solmedex.omsdk.modules.music.MusicActivity;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.SoundFileManager;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowModel;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowViewPager;
import com.solmedex.omsdk.views.coverflowviewpager.PageSelectListener;
import com.solmedex.omsdk.views.dialog.AddAudioDialog;
import com.solmedex.omsdk.views.dialog.SaveMovieDialogNew;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.waveview.ABWaveFormView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * presenter, used throughout, is inherited rather than declared here. Callbacks such as
 * onEmptyDraft and onAudioAdded are overrides called from outside this class.
 */
public class ABClipActivity extends BaseABActivity implements View.OnClickListener {

    CoverFlowViewPager coverPager;
    TextView timeView;
    CheckBox playCheckBox;
    /**
     * llBody and llNullView are shown alternately: onEmptyDraft shows the empty view and
     * showContent shows the body.
     */
    @BindView(R.id.ll_body)
    LinearLayout llBody;
    @BindView(R.id.ll_null_view)
    LinearLayout llNullView;
    /**
     * Replaced on each playFrom and cancelled in stopPlayback, so at most one progress timer is
     * referenced.
     */
    private Timer progressTimer;
    /**
     * Formatted duration of the selected part, set by refreshCurrent and used as the suffix of
     * every time label.
     */
    private String totalTime;
    @BindView(R.id.tv_add_record)
    TextView tvAddRecord;
    @BindView(R.id.tv_add_mp3)
    TextView tvAddMp3;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.tv_preview)
    TextView tvPreview;

    @Override
    public void onClick(View view) {
        // Playback is stopped before any action, so no part or background music keeps playing
        // behind a dialog or child activity. Request codes: 1 picks to insert, 3 records to
        // insert, 2 picks to append, 4 records to append, 5 chooses music and 6 crops.
        stopPlayback();
        int id = view.getId();
        if (id == R.id.iv_back) {
            exitEditor();
        } else if (id == R.id.cb_music) {
            openMusicPicker();
        } else if (id == R.id.cb_crop) {
            startCrop();
        } else if (id == R.id.tv_add_mp3) {
            pickAudio(1);
        } else if (id == R.id.tv_add_record) {
            openRecorder(3);
        } else if (id == R.id.iv_add_left) {
            showLeftAddDialog();
        } else if (id == R.id.iv_add_right) {
            showRightAddDialog();
        } else if (id == R.id.tv_next) {
            gotoAudioInfo();
        } else if (id == R.id.tv_preview) {
            gotoPreview();
        }
    }

    private void startCrop() {
        ABPartDraftModel partDraft = presenter.getAudio(coverPager.getSelected());
        // A part of exactly 1000 is also refused, so only parts longer than one second reach the
        // crop screen.
        if (partDraft.duration <= 1000) {
            ToastUtils.showShortToast(getActivity(), "裁剪必须大于1s");
            return;
        }
        Intent intent = new Intent(this, ABCropActivity.class);
        intent.putExtra("movie_id", presenter.getMovieId());
        intent.putExtra("data", partDraft);
        // The cropped part comes back under request code 6 and replaces the old one through
        // presenter.updateAudio.
        startActivityForResult(intent, 6);
    }

    /**
     * The intent carries only the movie id, so the new output path reaches the player through the
     * draft. That is why the draft is stored before the launch.
     */
    private void gotoPreview() {
        FilmVideoBiz filmVideoBiz = presenter.getFilmBiz();
        String name = FileNameUtil.generateName() + ".mp3";
        String url = FilePathManager.sVoicePath + File.separator + name;
        filmVideoBiz.getABDidianDraftModel().outputAudioUrl = url;
        filmVideoBiz.storeDraftDataToSdCard();
        Intent intent = new Intent(OneMoviSDK.ctx, FmPlayerActivity.class);
        intent.putExtra("movie_id", presenter.getMovieId());
        startActivity(intent);
    }

    @Override
    public void onEmptyDraft() {
        tvPreview.setVisibility(View.INVISIBLE);
        tvNext.setVisibility(View.INVISIBLE);
        llBody.setVisibility(View.GONE);
        llNullView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        tvPreview.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
        llBody.setVisibility(View.VISIBLE);
        llNullView.setVisibility(View.GONE);
    }

    private void openMusicPicker() {
        Intent intent = new Intent(getActivity(), MusicActivity.class);
        // The current background music, possibly null, is passed so the picker can show it.
        intent.putExtra("data", presenter.getBgMusic());
        startActivityForResult(intent, 5);
    }

    /**
     * The right-hand add button appends after the selected part (codes 2 and 4). showLeftAddDialog
     * inserts (codes 1 and 3), the same codes the bottom buttons use.
     */
    private void showRightAddDialog() {
        new AddAudioDialog(getActivity(), new AddAudioDialog.OnAddVideoClickListner() {
            @Override
            public void onLocAudio() {
                pickAudio(2);
            }

            @Override
            public void onNewAudioBooks() {
                openRecorder(4);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void showLeftAddDialog() {
        new AddAudioDialog(getActivity(), new AddAudioDialog.OnAddVideoClickListner() {
            @Override
            public void onLocAudio() {
                pickAudio(1);
            }

            @Override
            public void onNewAudioBooks() {
                openRecorder(3);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to exitEditor, so the save prompt also appears for the
        // hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitEditor();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitEditor() {
        // With no parts there is nothing to save, so the activity finishes without asking.
        if (llNullView.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        // Save goes to the info screen without finishing this activity, give up finishes, and
        // cancel leaves the editor open.
        new SaveMovieDialogNew(this, new SaveMovieDialogNew.OnViewClickListner() {
            @Override
            public void onSave() {
                gotoAudioInfo();
            }

            @Override
            public void onGiveup() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * The caller passes the request code, which decides whether onActivityResult inserts (3) or
     * appends (4) the recorded part.
     */
    private void openRecorder(int requestCode) {
        Intent intent = new Intent(this, ABRecordActivity.class);
        intent.putExtra("movie_id", presenter.getMovieId());
        intent.putExtra("from", "ABClipActivity");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public int getMp3Duration(String path) {
        return 0;
    }

    @Override
    public void showLoading(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String message) {

    }

    public void gotoAudioInfo() {
        // presenter.onAction(2, null, null) runs before the draft model is read and attached to
        // the intent.
        presenter.onAction(2, null, null);
        Intent intent = new Intent(this, ABInfoActivity.class);
        intent.putExtra("movie_id", presenter.getMovieId());
        intent.putExtra("soundDraftModel", presenter.getFilmBiz().getABDidianDraftModel());
        startActivity(intent);
        LogUtil.d("ABClip gotoAudioInfo===");
    }

    /**
     * player and waveForm belong to the selected page. refreshCurrent reassigns them, and they are
     * null until it has run with at least one page.
     */
    private ABPlayer player;
    private ABWaveFormView waveForm;

    private void pickAudio(int requestCode) {
        // The picker returns a List of ABPartDraftModel under "data", which request codes 1 and 2
        // read.
        Intent intent = new Intent(this, ABAudioPickActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAudioAdded(final Object audio) {
        // The work is posted with runOnUiThread, so setResult and finish run on the main thread
        // whichever thread calls this. The part is returned to the launching activity, which then
        // gets RESULT_OK.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ABPartDraftModel partDraftModel = (ABPartDraftModel) audio;
                Intent intent = new Intent();
                intent.putExtra("data", partDraftModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so a cancelled child leaves the draft unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Codes 1 and 3 also call showContent, which brings the body back if the draft had
            // been empty.
            showContent();
            List<ABPartDraftModel> audios = (List<ABPartDraftModel>) data.getSerializableExtra("data");
            presenter.insertAudios(audios, coverPager.getSelected());
            // After an insert the selection moves back by the number of new parts and is clamped
            // at 0. For example, selectedIndex 2 with one inserted part becomes 1, and
            // selectedIndex 0 stays 0.
            selectedIndex = selectedIndex - audios.size();
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            refreshCovers();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            List<ABPartDraftModel> audios = (List<ABPartDraftModel>) data.getSerializableExtra("data");
            presenter.appendAudios(audios, coverPager.getSelected());
            // After an append the selection moves forward by the count. For example, selectedIndex
            // 1 with three appended parts becomes 4.
            selectedIndex = selectedIndex + audios.size();
            refreshCovers();
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // The recorder returns a single part, so it is wrapped in a one-element list to reuse
            // the list-based presenter call.
            ABPartDraftModel model = (ABPartDraftModel) data.getSerializableExtra("data");
            List<ABPartDraftModel> audios = new ArrayList<>();
            audios.add(model);
            presenter.appendAudios(audios, coverPager.getSelected());
            selectedIndex = selectedIndex + audios.size();
            refreshCovers();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            showContent();
            ABPartDraftModel model = (ABPartDraftModel) data.getSerializableExtra("data");
            List<ABPartDraftModel> audios = new ArrayList<>();
            audios.add(model);
            presenter.insertAudios(audios, coverPager.getSelected());
            selectedIndex = selectedIndex - audios.size();
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            refreshCovers();
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            MusicDraftModel musicDraftModel = (MusicDraftModel) data.getSerializableExtra("data");
            presenter.setBgMusic(musicDraftModel);
            // A null result clears the music, and the checkbox goes back to its default label.
            if (musicDraftModel == null) {
                musicCheckBox.setText("配乐");
            } else {
                musicCheckBox.setText(musicDraftModel.name);
            }
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            ABPartDraftModel partDraftModel = (ABPartDraftModel) data.getSerializableExtra("data");
            presenter.updateAudio(partDraftModel);
            // Pages are rebuilt so the page of the cropped part reflects its new data.
            refreshCovers();
        }
    }

    CheckBox cropCheckBox;
    CheckBox musicCheckBox;
    /**
     * Timer and completion callbacks only send message codes, and all view work happens here.
     * msgProgress moves the playhead and sets the label to position/total, msgComplete stops
     * playback, and msgReset puts the label back to 00:00.
     */
    private BaseActivity.ActivityHandler handler = new BaseActivity.ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgProgress) {
                // Skips progress messages that arrive while no page is selected.
                if (player == null)
                    return;
                int currentPos = player.getCurrentPosition();
                waveForm.setPlaying(currentPos);
                timeView.setText(TimeFormatter.formatMinSec(currentPos) + "/" + totalTime);
            } else if (msg.what == msgComplete) {
                LogUtil.d("ABClip  playAudiobooks onCompletion mHandler!");
                stopPlayback();
            } else if (msg.what == msgReset) {
                timeView.setText("00:00" + "/" + totalTime);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause. The lock itself is created in initView.
        wakeLock.acquire();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ab_clip;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SoundFileManager singleton and the background music player when the editor
        // is destroyed.
        SoundFileManager.getInstance().release();
        if (bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    /**
     * FULL_WAKE_LOCK keeps the screen on between onResume and onPause.
     */
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;

    @Override
    public void initView() {
        // The wake lock is created before anything else, because onResume acquires it right after
        // this setup.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ABLock");

        String movie_id = getIntent().getStringExtra("movie_id");
        // The draft must be loaded before bindViews, since refreshCovers and getBgMusic read it
        // there.
        presenter = new AudiobookPresenterImpl(this);
        presenter.createDraft(movie_id);
        bindViews();
    }

    private void bindViews() {
        cropCheckBox = (CheckBox) findView(R.id.cb_crop);
        playCheckBox = (CheckBox) findView(R.id.cb_play);
        musicCheckBox = (CheckBox) findView(R.id.cb_music);
        timeView = (TextView) findView(R.id.tv_time);
        coverPager = (CoverFlowViewPager) findView(R.id.cover);
        ImageView backImage = (ImageView) findView(R.id.iv_back);
        backImage.setImageResource(R.mipmap.om_pop_icon_close);
        ((TextView) findView(R.id.tv_title)).setText("音频剪辑");
        tvPreview.setOnClickListener(this);
        tvNext.setText("完成");
        backImage.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        refreshCovers();
        // The play checkbox toggles playback. It resumes from the player's current position, or
        // from 0 when no page player has been chosen yet.
        playCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playing) {
                    stopPlayback();
                } else {
                    if (player != null) {
                        playFrom(player.getCurrentPosition());
                    } else {
                        playFrom(0);
                    }
                }
            }
        });
        cropCheckBox.setOnClickListener(this);
        musicCheckBox.setOnClickListener(this);
        tvAddMp3.setOnClickListener(this);
        tvAddRecord.setOnClickListener(this);
        MusicDraftModel musicDraftModel = presenter.getBgMusic();
        if (musicDraftModel != null) {
            musicCheckBox.setText(musicDraftModel.name);
        }
    }

    /**
     * One entry per part, in the order of abModel.audios, so index i of the pager matches part i
     * of the draft.
     */
    private List<CoverFlowModel> coverItems = new ArrayList<>();
    /**
     * True between a successful playFrom and stopPlayback. playFrom returns at once while it is
     * set.
     */
    private boolean playing = false;

    private void refreshCovers() {
        // Rebuilds the pager from scratch: it releases the old page players and inflates one
        // ab_cover page per part. It then reinstalls all listeners, reselects selectedIndex and
        // refreshes the current-page state.
        coverPager.releasePlayers();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        coverItems.clear();
        ABDidianDraftModel abModel = presenter.getFilmBiz().getABDidianDraftModel();
        // With no draft model the method returns after clearing coverItems, leaving the pager and
        // selection untouched.
        if (abModel == null) {
            return;
        }
        for (int i = 0; i < abModel.audios.size(); ++i) {
            View coverView = layoutInflater.inflate(R.layout.ab_cover, null);
            final ABWaveFormView waveView = (ABWaveFormView) coverView.findViewById(R.id.audio_wave_view);
            waveView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Grabbing the seek bar stops any playback. Releasing it starts playback at
                    // the seek bar's progress, which is used directly as the position.
                    if (player != null && player.isPlaying()) {
                        stopPlayback();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    waveView.setIntercept(false);
                    playFrom(seekBar.getProgress());
                }
            });
            // Deletion acts on coverPager.getSelected(), the selected page, not on the page index
            // i this listener was built for.
            coverView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With only one part left, confirming removes the part and shows the empty
                    // view.
                    if (presenter.getAudioCount() <= 1) {
                        new TipsDialog(getActivity(), "温馨提示", "确定要删除该音频？", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                stopPlayback();
                                int selectPosition = coverPager.getSelected();
                                // Any pending load of the part's sound file is cancelled before
                                // the part is removed from the draft.
                                SoundFileManager.getInstance().cancelLoading(presenter.getAudio(selectPosition).projectPath);
                                presenter.removeAudio(selectPosition);
                                selectedIndex = 0;
                                onEmptyDraft();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
                        return;
                    }
                    TipsDialog dialog = new TipsDialog(getActivity(), "温馨提示", "确定要删除该音频？", new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {
                            stopPlayback();
                            int selectPosition = coverPager.getSelected();
                            ABPartDraftModel partDrftModel = presenter.getAudio(selectPosition);
                            SoundFileManager.getInstance().cancelLoading(partDrftModel.projectPath);
                            presenter.removeAudio(selectPosition);
                            // After a delete the previous part is selected. Deleting at 3 selects
                            // 2, and deleting at 0 clamps to 0.
                            selectedIndex = selectPosition - 1;
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }
                            refreshCovers();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });
            CoverFlowModel model = new CoverFlowModel(coverView, null);
            // The page keeps a reference to its part draft.
            model.partDraft = abModel.audios.get(i);
            coverItems.add(model);
        }
        coverPager.setAddVisiable(true);
        coverPager.setViewList(coverItems);
        // Selecting a page updates selectedIndex and the current-page state. Starting a scroll
        // stops playback. Dragging saves the position and turns off real-time drawing, and idle
        // turns it back on.
        coverPager.setOnPageSelectListener(new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtil.d("ABClip mCover stauts :select position:" + position);
                selectedIndex = position;
                refreshCurrent();
            }

            @Override
            public void onPageScrolled() {
                stopPlayback();
                LogUtil.d("ABClipmCover stauts :onScroll");
            }

            @Override
            public void onScrollIdle(int selectecPosition) {
                LogUtil.d("ABClipmCover stauts :onStopTouchScroll:selectecPosition:" + selectecPosition);
                coverPager.setRealTimeDraw(true);
            }

            @Override
            public void onScrollDragging(int currentSelectPos) {
                // remember where playback of the current audio stopped
                if (player != null) {
                    int currentPosition = player.getCurrentPosition();
                    // The position is saved under the path of the part being left and is later
                    // shown by refreshCurrent when that part is selected again.
                    savedPositions.put(presenter.getAudio(selectedIndex).projectPath, "" + currentPosition);
                }
                coverPager.setRealTimeDraw(false);
            }
        });
        findView(R.id.iv_add_left).setOnClickListener(this);
        findView(R.id.iv_add_right).setOnClickListener(this);
        // refreshCurrent is called directly after setSelected, so player and waveForm match the
        // selection even if no page-select event fires.
        coverPager.setSelected(selectedIndex);
        refreshCurrent();
    }

    /**
     * Message codes sent to handler by the progress timer and the completion listener.
     */
    private final int msgProgress = 100;
    private final int msgComplete = 102;
    private final int msgReset = 103;
    /**
     * True from playBgm until stopBgm. It stops playBgm from preparing the music again while it is
     * set.
     */
    private boolean bgmPlaying = false;

    private void refreshCurrent() {
        // Without pages there is no part at selectedIndex, so nothing is read.
        if (coverItems.isEmpty()) {
            return;
        }
        ABPartDraftModel model = presenter.getAudio(selectedIndex);
        totalTime = TimeFormatter.formatMinSec(model.duration);
        String pos = savedPositions.get(model.projectPath);
        // The saved position is a decimal string. For example, "65000" is parsed with
        // Integer.valueOf and then formatted. With no saved entry the label starts at 00:00.
        String posText = TextUtils.isEmpty(pos) ? "00:00" : TimeFormatter.formatMinSec(Integer.valueOf(pos));
        timeView.setText(posText + "/" + totalTime);
        // The page player may be null here. playFrom calls this method again when it finds player
        // or waveForm missing.
        player = coverItems.get(selectedIndex).player;
        waveForm = coverItems.get(selectedIndex).getWaveView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock acquired in onResume and stops playback so nothing plays while the
        // activity is paused.
        wakeLock.release();
        if (playing) {
            stopPlayback();
        }
    }

    /**
     * Created on the first playBgm and reused for later plays. onDestroy releases it.
     */
    private MediaPlayer bgmPlayer;

    /**
     * Plays background music in step with the part. It returns when music is already flagged as
     * playing, when there is no music, or when the path is empty. The player is reset and given
     * the path again on every call.
     */
    private void playBgm(final int position) {
        if (bgmPlaying) {
            return;
        }

        if (presenter.getBgMusic() == null) {
            return;
        }
        if (TextUtils.isEmpty(presenter.getBgMusic().projectPath)) {
            return;
        }
        String soundPath = presenter.getBgMusic().projectPath;
        float volume = presenter.getBgMusic().volume;
        if (bgmPlayer == null) {
            bgmPlayer = MediaPlayer.create(getActivity(), Uri.parse(soundPath));
        }
        try {
            // Once prepared, the player seeks to the offset, and the seek-complete listener starts
            // it. On completion it seeks to 0, which fires seek-complete again and restarts it, so
            // the music loops.
            bgmPlayer.reset();
            bgmPlayer.setDataSource(soundPath);
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.seekTo(0);
                }
            });
            bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    LogUtil.d("ABClip play bgm  onSeekComplete!");
                    mp.start();
                }
            });
            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // background music continues from the offset of the selected audio in the whole book
                    int selectedIndex = coverPager.getSelected();
                    int duration = presenter.getDurationBefore(selectedIndex);
                    // The offset is the length of all parts before the selected one plus the
                    // position in this part, wrapped by the music length. For example, 90000
                    // before plus 5000 with music of 60000 gives 95000 % 60000 = 35000.
                    int pos = (duration + position) % mp.getDuration();
                    LogUtil.d("ABClip play bgm  onPrepared  pos:" + pos);
                    mp.seekTo(pos);
                }
            });
            bgmPlayer.setVolume(volume, volume);
            bgmPlayer.prepare();

        } catch (Exception e) {
            LogUtil.d("ABClip play bgm error:" + e.getMessage());
            e.printStackTrace();
        }
        // The flag is set after the try, whether preparation succeeded or failed.
        bgmPlaying = true;
    }

    private void stopBgm() {
        if (!bgmPlaying) {
            return;
        }
        // The music is paused, not stopped, and only when it is actually playing. The flag is
        // cleared in both branches.
        if (bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
            bgmPlaying = false;
        } else {
            bgmPlaying = false;
        }
    }

    /**
     * Starts the selected part at position, with background music and the progress timer. It
     * returns at once if already playing.
     */
    public void playFrom(final int position) {

        if (playing) {
            return;
        }
        // When the page player is missing, the current page is refreshed and the method retries
        // once. The retry only happens if both player and waveForm are now set, so it cannot come
        // back into this branch.
        if (player == null || waveForm == null) {
            refreshCurrent();
            // The checkbox runs inverted: checked with "播放" means stopped, and unchecked with "暂停"
            // means playing. Checked here leaves the button idle.
            playCheckBox.setChecked(true);
            if (player != null && waveForm != null) {
                playFrom(position);
            }
            return;
        }
        // A waveform without a sound file has not finished loading, so playback does not start and
        // the button stays idle.
        if (waveForm == null || waveForm.getSoundFile() == null) {
            playCheckBox.setChecked(true);
            return;
        }
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The seek listener is cleared before rewinding to 0, so the rewind does not
                // trigger it. The handler then stops playback and resets the label.
                mp.setOnSeekCompleteListener(null);
                mp.seekTo(0);
                LogUtil.d("ABClip  playAudiobooks onCompletion");
                handler.sendEmptyMessage(msgComplete);
                handler.sendEmptyMessage(msgReset);
            }
        });
        player.start(position);
        // Music starts after the part, using the same position to find its offset.
        playBgm(position);

        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(msgProgress);
            }
        }, 0, 10);
        playCheckBox.setText("暂停");
        playCheckBox.setChecked(false);
        playing = true;
    }

    public void stopPlayback() {
        // Background music is stopped even when no page player is selected. The part player,
        // timer, button and flag are only reset when player and waveForm are set.
        stopBgm();
        if (player == null || waveForm == null) {
            return;
        }
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        playCheckBox.setChecked(true);
        playCheckBox.setText("播放");
        playing = false;
    }

    /**
     * Maps a part's projectPath to its last playback position as a decimal string. Entries are
     * only added or overwritten.
     */
    private Map<String, String> savedPositions = new HashMap<>();
    /**
     * Kept within range by the clamps after insert and delete. Appends add the number of new
     * parts.
     */
    private int selectedIndex = 0;


    @Override
    public void onAudioCropped(ABPartDraftModel audio) {

    }
}
