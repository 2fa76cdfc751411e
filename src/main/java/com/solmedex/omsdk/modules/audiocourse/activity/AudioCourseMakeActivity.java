/*
 * Records spoken narration over an ordered set of pictures and saves it as one mp3 attached to a
 * course draft. A three-second countdown starts the first take through a bound recording service.
 * While recording, the recording pager credits each picture with the milliseconds spent on it.
 * Each pause stops the service and either seeds the final file or appends the new take to it with
 * an ffmpeg concat. The same chronometer and footer bar show recording time against a 15-minute
 * cap, then trial playback position. The shared recording, playing and countingDown flags decide
 * what every click, dialog, alarm broadcast and handler message does.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.CardPageTransformer;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.di.AudioCourseMakeComponent;
import com.solmedex.omsdk.di.AudioCourseModule;
import com.solmedex.omsdk.di.DaggerAudioCourseMakeComponent;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.Dagger2Application;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;
import com.solmedex.omsdk.modules.audiocourse.adapter.BannerPagerAdapter;
import com.solmedex.omsdk.modules.audiocourse.presenter.CoursewareDraftPresenter;
import com.solmedex.omsdk.modules.audiocourse.view.CoursewareDraftView;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.service.ABRecordService;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.views.MyViewPager;
import com.solmedex.omsdk.views.MultiTouchViewPager;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.player.YyAudioCoursePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioCourseMakeActivity extends BaseActivity implements CoursewareDraftView {
    @BindView(R2.id.tv_position)TextView tvPosition;
    @BindView(R2.id.vp_begin)MyViewPager viewPagerBegin;
    @BindView(R2.id.tv_countdown)TextView tvCountdown;
    @BindView(R2.id.tv_countdown_prompt)TextView tvCountdownPrompt;
    @BindView(R2.id.cb_begin)CheckBox cbBegin;
    @BindView(R2.id.rl_bottom_begin)RelativeLayout rlBottomBegin;
    @BindView(R2.id.cb_try)CheckBox cbTry;
    @BindView(R2.id.cb_recording)CheckBox cbRecording;
    @BindView(R2.id.rl_bottom_recording)RelativeLayout rlBottomRecording;
    @BindView(R2.id.cb_pause)CheckBox cbPause;
    @BindView(R2.id.rl_bottom_pause)RelativeLayout rlBottomPause;
    @BindView(R2.id.cb_save)CheckBox cbSave;
    @BindView(R2.id.vp_recording)MultiTouchViewPager viewPagerRecording;
    @BindView(R2.id.tv_next)TextView tvNext;
    @BindView(R2.id.tv_previous)TextView tvPrevious;
    @BindView(R2.id.tv_title)TextView tvTitle;
    @BindView(R2.id.iv_menu)ImageView ivMenu;
    @BindView(R2.id.mdrv_time) Chronometer tvProgress;
    @BindView(R2.id.pb_footer)ProgressBar pbFooter;
    @BindView(R2.id.view_middle_begin) View viewMiddleBegin;
    @BindView(R2.id.view_middle_recording) View viewMiddleRecording;
    @BindView(R2.id.ll_countdown)View llCountdown;
    @BindView(R2.id.tv_limit)TextView tvLimit;
    @BindView(R2.id.audio_course_player)YyAudioCoursePlayer mYyPlayer;

    /**
     * Filled once in loadPictures from the injected audio course; both pagers share this list, and
     * currentPosition indexes into it.
     */
    private List<CoursewarePicModel> pictures;
    private Context context;
    /**
     * Message codes handled by the handler below; msgPlayComplete, msgPause and msgHideControls
     * trigger work, and msgIdle, msgChronometerTick, msgPlayProgress and msgPlayFinal are accepted
     * and ignored.
     */
    private final int msgIdle = 100;
    private final int msgPlayComplete = 102;
    private final int msgChronometerTick = 103;
    private final int msgPlayProgress = 104;
    private final int msgPause=105;
    private final int msgPlayFinal=106;
    private final int msgHideControls=107;
    /**
     * True between a successful startRecording and the next pauseRecording; it gates segment
     * crediting in the recording pager and the pause-versus-resume choice in several handlers.
     */
    private boolean recording = false;
    MDLoadingDialog loadingDialog;
    private CoursewareDraftPresenter presenter;
    private String movieId = "";
    /**当前录音的文件路径*/
    private String currentAudioPath = "";
    /**之前录音的文件路径*/
    private String previousAudioPath = "";
    /**最终录音的文件路径*/
    private String finalAudioPath = "";
    /**录音片段合并的命令*/
    private String concatCommand = "";
    /**
     * Set false only when the countdown finishes, so the countdown runs before the first take and
     * later starts go straight to resumeRecordingUi.
     */
    private boolean firstStart = true;
    private String elapsedText = "";
    /** 录音总时长*/
    private long recordedDuration = 0;
    /**记录当前录音片段开始的时间*/
    private long segmentStartTime = 0;
    /**
     * Set once the 14-minute warning has been shown.
     */
    private boolean limitWarned=false;
    private AudioCourseMakeComponent courseComponent;

    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;

    /**
     * 录音Service
     */
    private ABRecordService recordService;
    /**
     * Service连接
     */
    private ServiceConnection serviceConnection;
    /**
     * 当前显示的照片
     */
    private int currentPosition;
    /**
     * Set to the screen width in initView and used as the player view's height.
     */
    private int playerHeight;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_course_make;
    }

    /**
     * Releases the wake lock on pause and acquires it on resume, keeping the two calls paired
     * across the activity's visible lifetime.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        if(mYyPlayer!=null)mYyPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        if(mYyPlayer!=null)mYyPlayer.resume();
    }

    /**
     * The order matters here: the component must be injected before loadPictures reads the audio
     * course, context must be set before loadPictures may toast, and pictures must be filled
     * before either pager adapter is built.
     */
    @Override
    public void initView() {
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        // The alarm receiver is registered first so that it exists for the unregister call in
        // onDestroy.
        registerAlarmReceiver();

        playerHeight = ScreenUtils.getScreenWidth();
        movieId = getIntent().getStringExtra("movie_id");
        if (TextUtils.isEmpty(movieId)) {
            movieId = FileNameUtil.generateName();
        }
        EventBus.getDefault().register(this);
        presenter=new CoursewareDraftPresenter(this);
        // The draft is created under the movie id taken from the intent, or under a newly
        // generated name when the extra is missing or empty.
        presenter.createFilmVideo(movieId);
        // 初始化Component
        AudioCourseModule audioCourseModule=new AudioCourseModule(presenter);
        courseComponent = DaggerAudioCourseMakeComponent.builder()
                .setAudioCourseModule(audioCourseModule)
                .setApplicationComponent(((Dagger2Application) getApplication()).getComponent())
                .build();
        courseComponent.inject(this);

        context = this;
        initPlayer();
        loadPictures();
        setupBeginPager();
        setupRecordingPager();
        initFilePaths();
    }

    /**
     * EventBus priority 3 lets this subscriber receive the event ahead of lower-priority
     * subscribers; a wrapper of type 34 closes the screen.
     */
    @Subscribe(priority = 3)
    public void onEvent(ItemWrapper wrapper) {
        if (wrapper.getType()== 34){
            finish();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Sets up the embedded player and wires its seek bar, play button and surface taps to the same
     * playFrom and stopPlayback pair used by the trial-play button.
     */
    private void initPlayer() {
        tvTitle.setText(R.string.audio_for_pic);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mYyPlayer.getLayoutParams();
        rl.height = playerHeight;
        mYyPlayer.setLayoutParams(rl);
        // The footer bar counts milliseconds; 900000 is the 15-minute recording cap, and
        // pauseRecording later rescales the bar to the recorded length.
        pbFooter.setMax(900000);
        pbFooter.setProgress(0);
        pbFooter.incrementProgressBy(1);


        // Scrubbing while playing stops playback and marks seekPending in onStartTrackingTouch.
        // Because playing is then false, each later progress change moves the footer and seeks the
        // player. onStopTrackingTouch then restarts play from the released position.
        mYyPlayer.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playing) {
                    return;
                }
                pbFooter.setProgress(progress);
                mYyPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (playing) {
                    stopPlayback();
                    seekPending = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekPending) {
                    seekPending = false;
                    playFrom(seekBar.getProgress());
                }
            }
        });

        mYyPlayer.getPlayBtnImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    stopPlayback();
                } else {
                    playFrom(mYyPlayer.getSeekBar().getProgress());
                }
            }
        });

        // Tapping the album surface toggles the controller and play button together; when they are
        // shown during playback, a hide message is queued for 3000 ms later.
        mYyPlayer.getAlbumGLSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mYyPlayer.getController().getVisibility()==View.VISIBLE){
                    mYyPlayer.setControllerVisable(View.GONE);
                    mYyPlayer.setPlayBtnVisable(View.GONE);
                }else{
                    mYyPlayer.setControllerVisable(View.VISIBLE);
                    mYyPlayer.setPlayBtnVisable(View.VISIBLE);
                    if(playing)handler.sendEmptyMessageDelayed(msgHideControls,3000);

                }
            }
        });

    }

    /**
     * 加载图片列表
     */
    private void loadPictures() {
        // The list is created before the intent check, so pictures is never null even when the
        // screen is closing.
        pictures = new ArrayList<>();
        // Only the presence of the "data" extra is checked here; the pictures themselves come from
        // the injected component.
        if (getIntent().getSerializableExtra("data") == null) {
            ToastUtils.showShortToast(context, "请选择图片");
            finish();
            return;
        }
        pictures.addAll(courseComponent.getAudioCourse().getPicModels());
    }

    /**
     * The begin pager shows cards with a negative page margin of 100 dp, so neighbouring pages
     * overlap, and it keeps two pages loaded on each side.
     */
    private void setupBeginPager() {
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(pictures, context);
        viewPagerBegin.setAdapter(bannerPagerAdapter);
        viewPagerBegin.setPageTransformer(true, new CardPageTransformer());
        viewPagerBegin.setOffscreenPageLimit(2);
        viewPagerBegin.setPageMargin(-ScreenUtils.dpToPx(context, 100.0F));
        viewPagerBegin.setCurrentItem(currentPosition);
        viewPagerBegin.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The label is 1-based; for example, position 2 of 5 pictures shows "3/5".
                tvPosition.setText(position % pictures.size() + 1 + "/" + pictures.size());
                // The begin pager drives the recording pager to the same page, so both show the
                // same picture when the layouts switch.
                viewPagerRecording.setCurrentItem(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        tvPosition.setText(currentPosition + 1 + "/" + pictures.size());
    }


    /**
     * The recording pager shows full pages with no margin, and selecting a page there also moves
     * the begin pager and refreshes the previous and next buttons.
     */
    private void setupRecordingPager() {
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(pictures, context, true);
        viewPagerRecording.setAdapter(bannerPagerAdapter);
        viewPagerRecording.setOffscreenPageLimit(2);
        viewPagerRecording.setPageMargin(-ScreenUtils.dpToPx(context, 0.0F));
        viewPagerRecording.setCurrentItem(currentPosition);
        viewPagerRecording.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // While recording, the time since segmentStartTime is credited to the picture that
                // was showing before the swipe, and then the timer restarts. For example, a take
                // started at t=10000 and swiped at t=14500 adds 4500 ms to the old picture. A
                // zero-length interval is not recorded.
                if (recording) {
                    int duration = (int) (System.currentTimeMillis() - segmentStartTime);
                    if (duration > 0)
                        courseComponent.getAudioCourse().addPicModel(pictures.get(currentPosition).path, duration);
                    segmentStartTime = System.currentTimeMillis();
                }
                currentPosition = position;
                tvPosition.setText(position % pictures.size() + 1 + "/" + pictures.size());
                viewPagerBegin.setCurrentItem(currentPosition);
                updateNavButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        tvPosition.setText(currentPosition + 1 + "/" + pictures.size());
    }

    /**
     * 初始化路径
     */
    private void initFilePaths() {
        //绑定录音的service
        bindService(createServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        //生成mp3的路径
        if (TextUtils.isEmpty(movieId)) {
            movieId = FileNameUtil.generateName();
        }
        // All three paths share one generated stem in the voice folder: the take in progress goes
        // to "_cur", the audio so far is copied to "_pre", and the merged result is the plain
        // ".mp3". The concat command is built once from these fixed paths, so every merge appends
        // the latest take to all earlier audio.
        String date = FileNameUtil.generateName();
        //当前录音的文件路径
        currentAudioPath = FilePathManager.sVoicePath + File.separator + date + "_cur" + ".mp3";
        //之前录音的文件路径
        previousAudioPath = FilePathManager.sVoicePath + File.separator + date + "_pre" + ".mp3";
        //最终录音的文件路径
        finalAudioPath = FilePathManager.sVoicePath + File.separator + date + ".mp3";
        //合并命令
        concatCommand = "ffmpeg -i concat:" + previousAudioPath + "|" + currentAudioPath + " -acodec copy " + finalAudioPath;
        // The loading dialog is created here and shown by runFFmpeg while a merge runs.
        loadingDialog = new MDLoadingDialog(this, "数据处理中");
    }

    /**
     * Handles every button on the screen: start, pause or resume, exit, page stepping, trial play
     * and save.
     */
    @OnClick({R2.id.cb_begin, R2.id.cb_recording, R2.id.cb_pause, R2.id.iv_menu, R2.id.tv_previous, R2.id.tv_next,R2.id.cb_try,R2.id.cb_save})
    public void onClick(View view) {
        if (view.getId() == R.id.cb_begin) {                             //开始录制
            if(!MPermissionsManager.hasAudioPermission(this)){
                ToastUtils.showShortToast(this,"没有麦克风权限");
                return;
            }
            // Repeated taps during the countdown are ignored, so only one countdown runs at a
            // time.
            if(countingDown)return;
            llCountdown.setVisibility(View.VISIBLE);
            if (firstStart) {
                countingDown=true;
                countdownTimer.start();
            } else {
                // 899000 ms is one second under the 900000 ms cap, the same threshold at which the
                // chronometer stops a running take.
                if (recordedDuration>=899000L) {//说明录音时长已经到了所设的最大录音时长了
                    showSaveTipsDialog();
                    return;
                }
                resumeRecordingUi();
            }
        } else if (view.getId() == R.id.cb_recording) {           //暂停
            showPausedState();
        } else if (view.getId() == R.id.cb_pause) {
            // The pause-layout button toggles: it pauses while recording and otherwise resumes,
            // unless the time cap has been reached.
            if (recording) {//暂停
                showPausedState();
            } else {
                if (recordedDuration>=899000L) {//说明录音时长已经到了所设的最大录音时长了
                    showSaveTipsDialog();
                    return;
                }
                //开始录音
                resumeRecordingUi();
            }
        } else if (view.getId() == R.id.iv_menu) {                 //左上角的退出
            confirmExit();
        } else if (view.getId() == R.id.tv_previous) {            //上一张
            if (currentPosition - 1 >= 0) {
                viewPagerRecording.setCurrentItem(currentPosition - 1);
            }
        } else if (view.getId() == R.id.tv_next) {                 //下一张
            if (currentPosition + 1 <= pictures.size()) {
                viewPagerRecording.setCurrentItem(currentPosition + 1);
            }
        } else if(view.getId()==R.id.cb_try){          //试播
            if(playing){
                stopPlayback();
            }else {
                playFrom(mYyPlayer.getSeekBar().getProgress());
            }
        }else if(view.getId()==R.id.cb_save) {                //保存
            onSaveClick();
        }
    }

    /**
     * 是否确认退出
     */
    private void confirmExit() {
        // Leaving needs no confirmation only when nothing is recording and no merged audio file
        // exists yet.
        if (!recording && !new File(finalAudioPath).exists()) {//停在编辑界面
            finish();
        } else {//正在录音或者暂停录音
            if (recording) {//正在录音
                // pendingResume records that this dialog paused an active take, so onCancel can
                // restart it.
                pendingResume=true;
                showPausedState();
            }
            TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.warm_tips), getString(R.string.no_save_record_tips), new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm() {
                    if(recording){
                        showPausedState();
                    }
                    if(playing)stopPlayback();
                    // Confirming also finishes any open PhotoManageActivity through ActivityStack
                    // before closing this screen, so the unsaved recording is abandoned.
                    ActivityStack.getInstance().finishActivitiesOf(PhotoManageActivity.class);
                    AudioCourseMakeActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    if(pendingResume){
                        resumeRecordingUi();
                        pendingResume=false;
                    }
                }
            });
            // The dialog is made non-cancelable so that it can only be closed through its confirm
            // and cancel callbacks.
            tipsDialog.setCancelable(false);
            tipsDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 保存
     */
    private void onSaveClick() {
        // Playback is stopped before the unrecorded-picture check, so the player is not running
        // while a dialog is up or the save screen opens.
        if(playing)stopPlayback();
        if (hasUnrecordedPictures()) {
            showUnsavedDialog();
        } else {
            openSaveActivity();
        }
    }

    /**
     * 显示未保存的提醒框
     */
    private void showUnsavedDialog() {
        // The confirm button is relabelled as save, letting the user save even though some
        // pictures have no narration.
        TipsDialog dialog = new TipsDialog(context, getString(R.string.warm_tips), getString(R.string.has_picture_no_record), new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                openSaveActivity();
            }

            @Override
            public void onCancel() {//取消

            }
        });
        dialog.setConfirmBtnText(getString(R.string.save));
        dialog.show();
    }

    /**
     * True if any picture path has no matching script model. With no script models every picture
     * counts as unrecorded.
     */
    private boolean hasUnrecordedPictures() {
        boolean hasUnrecordedPictures = false;
        // For each draft picture, the script models are searched for the same path. For example,
        // with pictures A and B and a single script for A, B finds no match and the method returns
        // true.
        for (int i = 0; i < presenter.getDraftModel().picModels.size(); i++) {
            boolean picHasRecord = false;
            for (int j = 0; j < presenter.getDraftModel().scriptModels.size(); j++) {
                if (presenter.getDraftModel().picModels.get(i).path.equals(presenter.getDraftModel().scriptModels.get(j).path)) {
                    picHasRecord = true;//该张图片已经录制
                } else {
                    // This stops the inner scan at the last script when no match was found; the
                    // check after the loop gives the same answer.
                    if (j == presenter.getDraftModel().scriptModels.size() - 1 && !picHasRecord) {//找完了所有录音片段都没有找到
                        hasUnrecordedPictures = true;
                        break;
                    }
                }
            }
            if (!picHasRecord) {
                hasUnrecordedPictures = true;
                break;
            }
        }
        return hasUnrecordedPictures;
    }

    /**
     * Writes the merged audio path into the draft, persists the draft, and opens the save screen
     * with the same movie id; this activity stays in the stack.
     */
    private void openSaveActivity() {
        if(playing)stopPlayback();
        //保存
        presenter.getFilmVideo().getCoursewareDidianDraftModel().audioPath = finalAudioPath;
        presenter.getFilmVideo().storeDraftDataToSdCard();
        Intent intent = new Intent(context, AudioCourseSaveActivity.class);
        intent.putExtra("movie_id", movieId);
        startActivity(intent);
    }

    /**
     * 切换到录制界面并开始录音
     */
    private void resumeRecordingUi() {
        viewPagerRecording.setCurrentItem(currentPosition);
        llCountdown.setVisibility(View.GONE);
        rlBottomRecording.setVisibility(View.VISIBLE);
        rlBottomBegin.setVisibility(View.GONE);
        rlBottomPause.setVisibility(View.GONE);
        viewMiddleBegin.setVisibility(View.GONE);
        viewMiddleRecording.setVisibility(View.VISIBLE);
        viewPagerRecording.setCurrentItem(currentPosition);
        // The player is hidden while recording and shown again when a take is paused or playback
        // starts.
        mYyPlayer.setVisibility(View.GONE);
        tvTitle.setText("正在录制");
        updateNavButtons();
        // The UI switches to the recording layout before startRecording runs, so if that call
        // fails its catch block puts the screen back into the paused layout.
        startRecording();
    }

    /**
     * Shows the paused layout and then stops the take. The pause button is unchecked here, and
     * pauseRecording returns early if nothing is recording.
     */
    private void showPausedState() {
        rlBottomPause.setVisibility(View.VISIBLE);
        rlBottomRecording.setVisibility(View.GONE);
        rlBottomBegin.setVisibility(View.GONE);
        cbPause.setChecked(false);
        viewPagerBegin.setCurrentItem(currentPosition);
        tvTitle.setText("录制已暂停");
        pauseRecording();
    }

    public void startRecording() {
        LogUtil.e("AudioCourseMakeActivity", "AudioCourseMakeActivity start record!");
        try {
            // The size passed to the service is the first value from getScreenSize divided by the
            // pixel size of 1 dp; for example, 1080 px at 3 px per dp gives 360.
            int padding = ScreenUtils.dpToPx(this, 1.0F);
            int size = ScreenUtils.getScreenSize(this)[0] / padding;
            LogUtil.d("AudioCourseMakeActivity size:::::::" + size);
            // The same handler is given to the service on every take, so its messages reach the
            // handler below alongside the activity's own.
            recordService.startRecord(currentAudioPath, handler, size);
            recording = true;
            tvLimit.setVisibility(View.VISIBLE);
            pbFooter.setMax(900000);
            // The footer and chronometer continue from the total recorded so far rather than from
            // zero.
            pbFooter.setProgress((int) recordedDuration);
            tvProgress.setFormat("%s");
            // With the base set to now minus recordedDuration, elapsed time reads as the running
            // total. For example, 60000 ms already recorded plus 30 s more shows 01:30.
            tvProgress.setBase(SystemClock.elapsedRealtime() - recordedDuration);
            tvProgress.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long time=SystemClock.elapsedRealtime() - tvProgress.getBase();
                    // At 840000 ms, which is 14 minutes, a one-time warning says less than a
                    // minute is left. At 899000 ms the take is paused and the save dialog appears.
                    if (time>=840000L&&!limitWarned) {
                        limitWarned=true;
                        ToastUtils.showShortToast(AudioCourseMakeActivity.this,"剩余录制时长不足1分钟");
                    }
                    if (time>=899000L){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPausedState();
                                showSaveTipsDialog();
                            }
                        });
                    }
                    LogUtil.e("AudioCourseMakeActivity onChronometerTick:" + TimeFormatter.formatShortTime(time));
                    // The footer is set from whole seconds, so it moves in 1000 ms steps.
                    pbFooter.setProgress(Integer.parseInt(CommonUtils.chronometerToSeconds(chronometer)) * 1000);
                }
            });
            tvProgress.start();
            // Segment timing starts only after the service call returns without throwing.
            segmentStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("AudioCourseMakeActivity", "AudioCourseMakeActivity record error:" + e.getMessage());
            showPausedState();
            ToastUtils.showShortToast(this, "录音启动失败");
        }
    }

    /**
     * Shown when the 15-minute cap is reached; confirming saves at once, and cancelling leaves the
     * screen paused.
     */
    private void showSaveTipsDialog() {
        TipsDialog tipsDialog = new TipsDialog(AudioCourseMakeActivity.this, getString(R.string.warm_tips), "已录制15分钟，请保存录音", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                openSaveActivity();
            }

            @Override
            public void onCancel() {
            }
        });
        tipsDialog.show();
    }


    public void pauseRecording() {
        // The guard makes repeat calls from showPausedState harmless once the take has ended.
        if (!recording) return;
        LogUtil.e("AudioCourseMakeActivity", "AudioCourseMakeActivity pause record!");
        recordService.stopRecord();
        // The final segment of the take is credited to the picture currently shown, and the
        // segment timer is restarted.
        int duration = (int) (System.currentTimeMillis() - segmentStartTime);
        courseComponent.getAudioCourse().addPicModel(pictures.get(currentPosition).path,duration);
        segmentStartTime = System.currentTimeMillis();
        File finalFile = new File(finalAudioPath);
        // If merged audio already exists, it becomes the "pre" input and the ffmpeg concat writes
        // the new final file asynchronously. Otherwise the first take is copied to both the final
        // and "pre" paths, so the next pause has something to append to.
        if (finalFile.exists()) {
            //如果最终录音已经存在，则将最终录音复制到之前路径，并删除最终录音，然后将它们合并
            FileUtils.copyFile(finalAudioPath, previousAudioPath);
            FileUtils.deleteFile(finalAudioPath);
            runFFmpeg(concatCommand);
        } else {//第一次录音
            //如果最终录音未存在，将当前录音复制为最终录音的路径，当前录音复制为之前录音的路径
            FileUtils.copyFile(currentAudioPath, finalAudioPath);
            FileUtils.copyFile(currentAudioPath, previousAudioPath);
            viewMiddleBegin.setVisibility(View.GONE);
            viewMiddleRecording.setVisibility(View.GONE);
            mYyPlayer.setVisibility(View.VISIBLE);
        }
        tvNext.setVisibility(View.VISIBLE);
        tvProgress.stop();
        // The chronometer base is now minus the earlier total, so this difference is the new
        // cumulative recorded length in milliseconds.
        recordedDuration = SystemClock.elapsedRealtime() - tvProgress.getBase();
        elapsedText = tvProgress.getText().toString();
        recording = false;
        // The player is given the final path straight away; when a merge is running, runFFmpeg
        // sets the data again once it succeeds.
        mYyPlayer.setData(courseComponent.getAudioCourse().setAudioPath(finalAudioPath));
        String countTemp = TimeFormatter.formatMinSec(recordedDuration);
        // From here the chronometer shows playback as "elapsed/total", restarting at zero, and the
        // footer bar is rescaled to the recorded length.
        tvProgress.setFormat("%s/" + countTemp);
        tvProgress.setBase(SystemClock.elapsedRealtime());
        pbFooter.setMax((int) recordedDuration);
        pbFooter.setProgress(0);
        tvLimit.setVisibility(View.GONE);
    }

    /**
     * Wraps the single concat command in a list for the presenter's batch runner and shows the
     * loading dialog while it runs. Both callbacks clear FFmpegUtil and then switch to the UI
     * thread before touching views.
     */
    private void runFFmpeg(String cmd) {
        List<String> commandList = new ArrayList<>();
        commandList.add(cmd);
        if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();
        presenter.runBatchCommand(commandList, new FFmpegUtil.ExecuteCommandListener() {
            @Override
            public void onDone(final boolean success) {
                FFmpegUtil.clear();
                AudioCourseMakeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        if (!success) {
                            ToastUtils.showShortToast(context, "数据处理失败");
                        } else {
                            viewMiddleBegin.setVisibility(View.GONE);
                            viewMiddleRecording.setVisibility(View.GONE);
                            mYyPlayer.setVisibility(View.VISIBLE);
                            // After a successful merge the player is reloaded so that it plays the
                            // combined file.
                            mYyPlayer.setData(courseComponent.getAudioCourse().setAudioPath(finalAudioPath));
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                FFmpegUtil.clear();
                LogUtil.e("AudioCourseMakeActivity execFFmpegBinary error:" + e.getMessage());
                AudioCourseMakeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // If the merge throws, the earlier audio saved at the "pre" path is copied
                        // back as the final file. This is needed because pauseRecording deleted
                        // the final file before the merge.
                        FileUtils.copyFile(previousAudioPath, finalAudioPath);
                        ToastUtils.showShortToast(context, "数据处理失败");
                    }
                });
            }
        });
    }
    /**
     * 创建Service连接的Intent
     */
    private Intent createServiceIntent() {
        return new Intent(this, ABRecordService.class);
    }

    /**
     * Service连接
     */
    {
        // Instance initializer runs before initView, so bindService always receives a non-null
        // connection.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // recordService stays null until this callback runs, and startRecording depends on
                // it.
                LogUtil.d("abRecrod_Service ====onServiceConnected");
                //录制的Service
                recordService = ((ABRecordService.ABRecordBinder) service)
                        .getService();
                recordService.setNotificationClickGotoTag(4115);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d("abRecrod_Service ====onServiceDisconnected");
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown prevents onFinish from starting a recording after the activity
        // is destroyed.
        if(countdownTimer!=null)countdownTimer.cancel();
        if(mYyPlayer!=null)mYyPlayer.release();
        // Unbinding, EventBus unregistration and receiver removal undo the registrations made in
        // initView.
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
        unregisterAlarmReceiver();
    }

    /**
     * Hides next on the last picture and previous on the first; with a single picture both are
     * hidden.
     */
    private void updateNavButtons() {
        if (currentPosition + 1 == pictures.size()) {
            tvNext.setVisibility(View.GONE);
        } else {
            tvNext.setVisibility(View.VISIBLE);
        }
        if (currentPosition == 0) {
            tvPrevious.setVisibility(View.GONE);
        } else {
            tvPrevious.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives both the activity's own messages and those from the recording service given this
     * handler in startRecording.
     */
    private com.solmedex.common.base.BaseActivity.ActivityHandler handler = new com.solmedex.common.base.BaseActivity.ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 22 shows a missing-microphone toast and skips the other checks.
            if (msg.what == 22) {//没有录音权限
                Toast.makeText(getActivity(), "没有麦克风权限", Toast.LENGTH_SHORT).show();
                return;
            }
            if (msg.what == msgIdle) {
            } else if (msg.what == msgPlayComplete) {//音频播放结束
                LogUtil.d("AudioCourseMakeActivity  playAudiobooks onCompletion mHandler!");
                //播放停止
                stopPlayback();
            } else if (msg.what == msgPlayFinal || msg.what == msgChronometerTick || msg.what == msgPlayProgress) {
            } else if (msg.what==msgPause){
                showPausedState();
            }else if(msg.what==msgHideControls){
                // A hide request that arrives after playback has stopped is dropped, so the
                // controls stay visible.
                if(!playing)return;
                mYyPlayer.setPlayBtnVisable(View.GONE);
                mYyPlayer.setControllerVisable(View.GONE);
            }
        }
    };

    /**
     * On any of the alarm actions registered below, an active take is paused and playback is
     * stopped. Both are done through handler messages rather than direct calls.
     */
    private class AlarmReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("AudioCourseMakeActivity====onReceive alarm clock:;;;;;;;");
            if (recording) {
                handler.sendEmptyMessage(msgPause);
            }
            if (playing) {
                handler.sendEmptyMessage(msgPlayComplete);
            }
        }
    }

    /**
     * Set when a drag on the seek bar interrupts playback, so playback resumes once the drag ends.
     */
    private boolean seekPending = false;
    /**
     * True from the end of playFrom until stopPlayback; it blocks seek-bar-driven seeks and
     * decides what the play toggles do.
     */
    private boolean playing = false;

    /**
     * The position is passed to the player and also treated as milliseconds for the footer and
     * chronometer.
     */
    public void playFrom(int positon) {
        LogUtil.d("AudioCourseMakeActivity  playAudiobooks");
        if (playing) stopPlayback();
        // Playing while a take is running first pauses it, which also merges the take into the
        // final file.
        if (recording) {
            pauseRecording();
        }
        File file = new File(finalAudioPath);
        // Without a final file there is nothing to play, so the method returns before the UI
        // enters the playing state.
        if (!file.exists()) {
            return;
        }

        viewMiddleRecording.setVisibility(View.GONE);
        viewMiddleBegin.setVisibility(View.GONE);
        mYyPlayer.setVisibility(View.VISIBLE);
        mYyPlayer.setOnAudioCoursePlayerListener(new YyAudioCoursePlayer.YyAudioCoursePlayerListener() {
            @Override
            public void onProgress(int time) {

            }

            @Override
            public void onPrepared2(int duration) {

            }

            @Override
            public void onCompletion2() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //播放完了
                        stopPlayback();//暂停播放
                        // On completion the player seeks back to zero and the chronometer and
                        // footer reset to the start, leaving the controls visible.
                        mYyPlayer.seekTo(0);
                        String countTemp = TimeFormatter.formatMinSec(recordedDuration);
                        tvProgress.setFormat("%s/" + countTemp);
                        tvProgress.setBase(SystemClock.elapsedRealtime());
                        pbFooter.setProgress(0);
                        tvLimit.setVisibility(View.GONE);
                        mYyPlayer.setControllerVisable(View.VISIBLE);
                        mYyPlayer.setPlayBtnVisable(View.VISIBLE);
                    }
                });
            }
        });
        mYyPlayer.play(positon);

        pbFooter.setMax((int) recordedDuration);
        pbFooter.setProgress(positon);
        tvLimit.setVisibility(View.GONE);
        String countTemp = TimeFormatter.formatMinSec(recordedDuration);
        tvProgress.setFormat("%s/" + countTemp);
        // Setting the base to now minus the position starts the display at that point. For
        // example, a position of 30000 shows 00:30 against the total.
        tvProgress.setBase(SystemClock.elapsedRealtime() - positon);
        final String finalCountTemp = countTemp;
        tvProgress.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                String text = chronometer.getText().toString();
                // The part before "/" is converted to seconds and scaled to milliseconds to drive
                // the footer bar.
                int currentProgress=Integer.parseInt(CommonUtils.timeStringToSeconds(text.split("/")[0]))*1000;
                pbFooter.setProgress(currentProgress);
                LogUtil.d("AudioCourseMakeActivity  tick:" + text);
                // The chronometer stops itself when elapsed equals total; for example,
                // "01:30/01:30" ends a 90-second recording.
                if (text.equals(finalCountTemp + "/" + finalCountTemp)) {//播放完了
                    tvProgress.stop();
                }
            }
        });
        // The controls are hidden 3000 ms after playback starts, unless playback has stopped by
        // then.
        handler.sendEmptyMessageDelayed(msgHideControls,3000);
        tvProgress.start();
        cbTry.setText("暂停");
        cbTry.setChecked(true);
        cbPause.setChecked(true);
        //播放的时候禁用暂停按钮
        cbPause.setEnabled(false);
        // playing is set last, after the stopPlayback and pauseRecording calls above have run with
        // the old state.
        playing = true;
    }

    /**
     * Restores the idle playback state: play button and controller shown, trial button reset, and
     * the pause button checked off and enabled again.
     */
    public void stopPlayback() {
        mYyPlayer.stop();
        cbTry.setText("试播");
        tvProgress.stop();
        // The base is rebuilt from the footer progress, so the next start continues from where the
        // bar stopped.
        tvProgress.setBase(SystemClock.elapsedRealtime()-pbFooter.getProgress());
        cbTry.setChecked(false);
        playing = false;
        cbPause.setChecked(false);
        cbPause.setEnabled(true);
        mYyPlayer.setPlayBtnVisable(View.VISIBLE);
        mYyPlayer.setControllerVisable(View.VISIBLE);
    }



    /**
     * Registered in initView and unregistered in onDestroy, so the receiver lives for the whole
     * activity.
     */
    private void registerAlarmReceiver() {
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.android.deskclock.ALARM_ALERT");
        commandFilter.addAction("com.zdworks.android.zdclock.ACTION_ALARM_ALERT");
        commandFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
        commandFilter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
        commandFilter.addAction("com.lenovo.deskclock.ALARM_ALERT");
        commandFilter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
        commandFilter.addAction("com.android.alarmclock.ALARM_ALERT");
        commandFilter.addAction("com.lge.clock.alarmclock.ALARM_ALERT");
        commandFilter.addAction("com.htc.android.worldclock.ALARM_ALERT");
        commandFilter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");
        // One receiver covers the alarm-alert actions of several clock apps.
        this.registerReceiver(alarmReceiver, commandFilter);
    }

    private void unregisterAlarmReceiver() {
        this.unregisterReceiver(alarmReceiver);
    }

    /**
     * The receiver is created when the activity is constructed, so the register and unregister
     * calls both use this same instance.
     */
    private AlarmReceiver2 alarmReceiver = new AlarmReceiver2();

    //录音前的倒计时
    private CountDownTimer countdownTimer=new CountDownTimer(3000 + 200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The timer runs 3200 ms with 1000 ms ticks. Remaining times of about 3200, 2200 and
            // 1200 display as 3, 2 and 1 after integer division.
            String number=String.valueOf((int)(millisUntilFinished/1000));
            tvCountdown.setText(number);
            tvCountdownPrompt.setText(number + "秒后开始录音");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the screen leaves first-start mode, recording starts from
            // the first picture, and repeat start taps are accepted again.
            firstStart = false;
            currentPosition = 0;
            resumeRecordingUi();
            countingDown=false;
        }
    };
    /**
     * True only while the pre-recording countdown runs; the start button ignores taps during that
     * time.
     */
    private boolean countingDown=false;
    /**
     * Set by confirmExit when its dialog paused an active take, and cleared once onCancel resumes
     * it.
     */
    boolean pendingResume = false;
}
