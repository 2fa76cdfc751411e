/*
 * Runs a screen where the user reads aloud from a text file, a set of pictures or a PDF while the
 * voice is recorded in pausable segments, optionally over background music, up to a cap of just
 * under 30 minutes. Each segment is written by the bound ABRecordService to curRecordPath.
 * pauseRecord then appends it to the earlier audio with an ffmpeg concat command, so that after
 * each merge mergedPath holds the whole take. Content arrives as EventBus ItemWrapper events whose
 * type selects the reading mode; the edit, picker, trial, crop and save screens are reached by
 * intents, and results come back through onActivityResult into the AudioCropPresenter draft. The
 * fields recording, recordedMillis and musicMerging are shared by the click handler, the
 * chronometer, the merge callbacks and the handler, and they gate most buttons, so startRecord and
 * pauseRecord must alternate.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.common.view.CommonPopupWindow;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.Dagger2Application;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;
import com.solmedex.omsdk.models.history.PdfHistory;
import com.solmedex.omsdk.models.history.PicHistory;
import com.solmedex.omsdk.models.history.TextHistory;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoManageActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.audioreading.adapter.BannerPagerAdapter;
import com.solmedex.omsdk.modules.audioreading.view.AudioReadingView;
import com.solmedex.omsdk.modules.audioreading.di.AudioReadingComponent;
import com.solmedex.omsdk.modules.audioreading.di.AudioReadingModule;
import com.solmedex.omsdk.modules.audioreading.di.DaggerAudioReadingComponent;
import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;
import com.solmedex.omsdk.modules.audioreading.presenter.CallStateListener;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.music.MusicPortraitActivity;
import com.solmedex.omsdk.service.ABRecordService;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.AlarmListener;
import com.solmedex.omsdk.utils.AlarmReceiver;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.NotificationUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.MultiTouchViewPager;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.dialog.TipsDialogVertical;
import com.solmedex.omsdk.views.waveview.AudioWaveView;
import com.jallefen.utils.DeviceUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the AudioReadingView callbacks; only hideLoading and onPhoneRinging do anything here,
 * and both lead to pausing the recording.
 */
public class AudioReadingActivity extends BaseActivity implements AudioReadingView{


    @BindView(R2.id.tv_right)
    TextView tvRight;
    @BindView(R2.id.iv_menu)
    ImageView ivMenu;
    @BindView(R2.id.cb_begin)
    CheckBox cbBegin;
    @BindView(R2.id.cb_pause)
    CheckBox cbPause;
    @BindView(R2.id.cb_recording)
    CheckBox cbRecording;
    @BindView(R2.id.cb_try)
    CheckBox cbTry;
    @BindView(R2.id.cb_save)
    CheckBox cbSave;
    @BindView(R2.id.iv_bg_music_play)
    ImageView ivBgMusicPlay;
    @BindView(R2.id.rl_bg_select)
    RelativeLayout rlBgSelect;

    @BindView(R2.id.ll_progress_text)
    RelativeLayout llProgressText;
    @BindView(R2.id.view_middle_recording)
    View viewMiddleRecording;
    @BindView(R2.id.view_pager_recording)
    MultiTouchViewPager viewPagerRecording;

    @BindView(R2.id.sv_text)
    View svText;
    @BindView(R2.id.tv_text)
    TextView tvText;

    @BindView(R2.id.view_add_reading)
    View viewAddReading;
    @BindView(R2.id.tv_add_text)
    TextView tvAddText;
    @BindView(R2.id.tv_add_picture)
    TextView tvAddPicture;
    @BindView(R2.id.tv_add_pdf)
    TextView tvAddPdf;
    @BindView(R2.id.view_pdf)
    LinearLayout viewPdf;
    @BindView(R2.id.rl_bottom_begin)
    RelativeLayout rlBottomBegin;
    @BindView(R2.id.rl_bottom_recording)
    RelativeLayout rlBottomRecording;
    @BindView(R2.id.rl_bottom_pause)
    RelativeLayout rlBottomPause;
    @BindView(R2.id.tv_limit)
    TextView tvLimit;

    @BindView(R2.id.tv_previous)
    TextView tvPrevious;
    @BindView(R2.id.tv_next)
    TextView tvNext;
    @BindView(R2.id.tv_bg_music_name)
    TextView tvBgMusicName;
    @BindView(R2.id.tv_progress)
    Chronometer tvProgress;
    @BindView(R2.id.pdfView)
    PDFView pdfView;
    @BindView(R2.id.tv_position_text)
    TextView tvPosition;
    @BindView(R2.id.pb_circle_footer)
    ProgressBar pbFooter;
    @BindView(R2.id.iv_close)
    ImageView ivClose;
    @BindView(R2.id.wave_view)
    AudioWaveView mAudioWaveView;
    @BindView(R2.id.view_float)
    View flOperation;
    @BindView(R2.id.tv_history_num)
    TextView tvHistoryNum;
    @BindView(R2.id.tv_title)
    TextView tvTitle;

    /**
     * Created in initRecorder before handleThirdOpen runs, because an opened PDF shows this dialog
     * while it loads; it is also shown during each ffmpeg merge.
     */
    MDLoadingDialog loadingDialog;
    /**
     * Taken from the "movie_id" extra, or generated when absent; the presenter keys its draft on
     * this id.
     */
    private String movieId = "";
    private String curRecordPath = ""; // audio of the current recording segment
    private boolean pendingStart = false;
    private boolean playing = false;
    private String preRecordPath = ""; // audio recorded before the current segment
    private String mergedPath = ""; // complete merged recording
    private String mergeCommand = ""; // ffmpeg command that concatenates the segments
    /**
     * Paths of the pictures being read in picture mode (recordMode 2); the pager adapter and the
     * page indicator both read this list.
     */
    private List<String> photoPaths;
    private String elapsedText = ""; // chronometer text when recording was paused
    private AudioCropPresenter recordController;
    private ABRecordService recordService;
    private ABPlayer abPlayer;
    private Context context;
    private AlarmReceiver alarmReceiver;
    private AlarmListener alarmListener;
    /**
     * True until the first showPageInfo call, so the first indicator shown stays on screen; later
     * calls hide it again after 1.5 seconds.
     */
    private boolean firstTip=true;
    /**
     * Total recorded time in milliseconds across all segments, taken from the chronometer on each
     * pause; zero means nothing is recorded, and many buttons check it.
     */
    private long recordedMillis=0;
    /**
     * True between startRecord and pauseRecord; pauseRecord returns early unless it is set.
     */
    private boolean recording=false;
    /**
     * Set by hideLoading when a pause interrupts live recording, so that onResume can rebuild the
     * chronometer from recordedMillis.
     */
    private boolean resumeRecording=false;

    protected PowerManager powerManager = null;
    /**
     * A full wake lock that onResume acquires and onPause releases, so each acquire is matched
     * while the screen is in front.
     */
    protected PowerManager.WakeLock wakeLock = null;

    /**
     * Background music chosen in the music picker; null means none. Its volume field is the level
     * that playBgm applies and that the volume popup edits.
     */
    MusicDraftModel bgMusic;
    /**
     * Path the current bgmPlayer was built from; playBgm reuses the player only while this still
     * equals the selected music's projectPath.
     */
    private String bgmPath="";
    private String textPath="";
    private String pdfPath="";
    private TextHistory textHistory;
    private String historyId = "";
    /**
     * Set when a .txt file is opened from an intent; the first startRecord in text mode then saves
     * a snapshot of the text view as the history thumbnail and clears it.
     */
    private boolean thirdOpenPending =false;
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    private int recordMode; // 0 none, 1 text, 2 pictures, 3 pdf
    /**
     * Headset state captured at each recording start; it is passed on as "is_need_bgm" and to
     * saveDraft.
     */
    boolean headSetOn =false;
    /**
     * Zero-based index of the picture shown; it is also saved as the last position in the history.
     */
    private int pageIndex;
    private AudioReadingComponent component;
    private TipsDialog tipsDialog;
    CommonPopupWindow volumePopup;
    private MPermissionsManager permissionsManager;
    private PopupWindow popupWindow;
    private String elapsedTime="";
    /**
     * Set the first time the one-minute warning fires; nothing clears it, so the warning shows at
     * most once for this activity.
     */
    private boolean remainingWarned;
    private Animation rotateAnimation;
    /**
     * True while an ffmpeg merge is running; the pause, trial, crop and save paths refuse to act
     * until the merge callback clears it.
     */
    private boolean musicMerging;
    /**
     * Current PDF page, updated on load and on each page change, and saved in the history on
     * destroy.
     */
    private int pdfPage=0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_reading;
    }

    // Long press (over 2 seconds) asks to re-record, a short press acts as a click
    View.OnTouchListener longPressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if(v.isPressed()){
                // The time since the finger went down is checked on every event while the view is
                // pressed, so a hold of e.g. 2100 ms calls onLongClick on each further move event;
                // returning false leaves the view's own touch handling in place.
                if ((ev.getEventTime() - ev.getDownTime()) > 2000) {
                    onLongClick(v);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                   onClick(v);
                }
            }
            return false;
        }
    };
    public void onLongClick(View v){
        showRerecordDialog();
    }

    @Override
    public void initView() {
        // Kept as a field so that anonymous listeners and dialogs can reach the activity.
        context =this;
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        tvTitle.setText(R.string.audio_reading);
        tvRight.setText(R.string.edit);
        cbTry.setText(R.string.try_listen);
        tvRight.setVisibility(View.VISIBLE);
        photoPaths=new ArrayList<>();
        // A caller can resume an existing draft by passing its id; otherwise a fresh id starts a
        // new one.
        movieId=getIntent().getStringExtra("movie_id");
        if(TextUtils.isEmpty(movieId)){
            movieId= FileNameUtil.generateId();
        }
        recordController = new AudioCropPresenter(this);
        recordController.initMovie(movieId);
        AudioReadingModule module = new AudioReadingModule(recordController);

        // The component is built with the presenter's module and the application-wide component,
        // then injects this activity's dependencies.
        component = DaggerAudioReadingComponent.builder()
                .audioReadingModule(module)
                .appComponent(((Dagger2Application) getApplication()).getComponent())
                .build();
        component.inject(this);

        alarmReceiver = new AlarmReceiver();
        alarmListener = new AlarmListener(alarmReceiver, context);
        alarmListener.registerAlarmReceiver();

        // initRecorder must run first: it creates the loading dialog and the call listener, and
        // ends with handleThirdOpen. initAudioPaths then binds the record service and fixes the
        // file paths for this session.
        initRecorder();
        initAudioPaths();
    }


    private void initRecorder() {
        // Must exist before handleThirdOpen, because a PDF event is handled synchronously and
        // openPdf shows this dialog.
        loadingDialog = new MDLoadingDialog(this,"数据处理中");
        pbFooter.setVisibility(View.GONE);
        mAudioWaveView.setVisibility(View.VISIBLE);
        // pause recording on incoming calls
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener(this);
        // CallStateListener calls back into this view, and onPhoneRinging pauses the recording;
        // onDestroy removes the listener with LISTEN_NONE.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // keep the screen on while this screen is shown
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getPackageName() + "My Lock");
        mAudioWaveView.setWaveColor(getResources().getColor(R.color.bg_red_bt));
        mAudioWaveView.setBaseColor(getResources().getColor(R.color.bg_gray_line));
        // Shows the cap that the 1799000 ms checks in onClick and in the chronometer tick enforce.
        tvLimit.setText("/30:00");
        // Spun on the music button while background music plays and cleared by pauseBgm.
        rotateAnimation = AnimationUtils.loadAnimation(this,R.anim.rotate_anim);
        Drawable tryDrawable = getResources().getDrawable(R.drawable.om_ic_try_play_selector);
        cbTry.setCompoundDrawablesWithIntrinsicBounds(null,tryDrawable,null,null);
        cbTry.setChecked(false);
        Drawable drawable1 = getResources().getDrawable(R.drawable.om_ic_begin_record_selector);
        cbPause.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
        // Holding the pause button offers to discard the take and record again; confirming posts
        // type 105, which resetRecording handles.
        cbPause.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRerecordDialog();
                return true;
            }
        });

        handleThirdOpen();
    }
    private void handleThirdOpen(){
        // Acts only when both the "third_open" flag and a "file_path" extra are present.
        if(getIntent().getBooleanExtra("third_open", false)&&getIntent().getStringExtra("file_path")!=null){
            String path=getIntent().getStringExtra("file_path");
            // Takes the text after the last dot: "/sdcard/book.PDF" gives "PDF", which matches
            // case-insensitively. A path with no dot yields the whole path, so it matches neither
            // branch and nothing opens.
            String postfix=path.substring(path.lastIndexOf(".")+1,path.length());
            if(postfix!=null&&postfix.equalsIgnoreCase("pdf")){
                PdfHistory pdf=new PdfHistory();
                pdf.setPath(path);
                pdf.setName(FileUtils.getFileNameWithoutExtension(path)+".pdf");
                // Posted as type 104; the synchronous onEvent switches to PDF mode and opens the
                // file at the history's last position.
                EventBus.getDefault().post(new ItemWrapper(104,pdf));
            }else if(postfix!=null&&postfix.equalsIgnoreCase("txt")){
                // Thumbnail creation is deferred to the first recording start, so the text view
                // has been laid out with the file's content by then.
                thirdOpenPending =true;
                TextHistory text=new TextHistory();
                text.setPath(path);
                text.setName(FileUtils.getFileNameWithoutExtension(path)+".txt");
                text.setEdit(false);
                // The same id becomes historyId when onEvent handles type 102, so the thumbnail
                // path set here matches the one startRecord and saveHistory build from historyId.
                String id=UUID.randomUUID().toString();
                text.setId(id);
                text.setThumbnail(FilePathManager.sReadingHistoryPath+"/"+id+"/text/"+id+".png");
                EventBus.getDefault().post(new ItemWrapper(102,text));
            }
        }
    }
    /**
     * Loads the PDF with horizontal swiping and jumps to lastPosition, a zero-based page, once
     * loading completes; the loading dialog stays up until the load or error callback dismisses
     * it.
     */
    private void openPdf(String path,final int lastPosition) {
        loadingDialog.show();
        pdfPath=path;
        pdfView.fromFile(new File(path))
                .enableSwipe(true)
                .swipeHorizontal(true).enableDoubletap(true)
                .enableAnnotationRendering(true)
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int page) {

                    }
                }).onLoad(new OnLoadCompleteListener() {
         @Override
         public void loadComplete(int pageCount) {
             // Jumps without animation, then shows the position as one-based: lastPosition 2 in a
             // 10-page file reads "3/10".
             pdfView.jumpTo(lastPosition, false);
             loadingDialog.dismiss();
             tvPosition.setText(lastPosition + 1 + "/" + pageCount);
             showPageInfo(false);
             // Stored so that saveHistory records the page the reader is on.
             pdfPage=pdfView.getCurrentPage();
         }
        }).onError(new OnErrorListener() {
         @Override
         public void onError(Throwable t) {
             loadingDialog.dismiss();
             ToastUtils.showShortToast(context,"加载失败");
         }
        }).onPageChange(new OnPageChangeListener() {
         @Override
         public void onPageChanged(int page, int pageCount) {
             showPageInfo(false);
             tvPosition.setText((page + 1) + "/" + pageCount);
             pdfPage=pdfView.getCurrentPage();
         }
        }).onTap(new OnTapListener() {
         @Override
         public boolean onTap(MotionEvent e) {
             // Each tap on the page toggles the position indicator.
             if(isPageInfoVisible()){
                 hidePageInfo();
             }else{
                 showPageInfo(false);
             }
             return false;
         }
        }).load();

 }
   /**
    * Hides the position text and both picture navigation buttons together.
    */
   private void hidePageInfo(){
        tvPosition.setVisibility(View.GONE);
        tvNext.setVisibility(View.GONE);
        tvPrevious.setVisibility(View.GONE);
    }
    private boolean isPageInfoVisible(){
        return tvPosition.getVisibility()== View.VISIBLE;
    }
    /**
     * Shows the page position and, after the first call, hides it again 1.5 seconds later.
     * @param isPicture whether the previous/next buttons of the picture pager are updated too
     */
    private void showPageInfo(boolean isPicture) {
        tvPosition.setVisibility(View.VISIBLE);
        if(isPicture){
            updatePagerButtons();
        }
        // Each later call cancels the pending hide and schedules a new one, so while pages keep
        // scrolling the indicator stays visible, and it disappears 1.5 seconds after the last
        // call.
        if(!firstTip){
            if (timer != null) {
                timer.cancel();
                hideTask.cancel();
            }
            hideTask = new HideTipTask();
            timer = new Timer();
            // The task runs on the Timer's own thread, which is why it hides the views through an
            // EventBus event rather than touching them directly.
            timer.schedule(hideTask, 1500);
        }
        firstTip=false;
    }
    /**
     * Static so that it holds no reference to the activity; it only posts type 112.
     */
    private static class HideTipTask extends TimerTask {
        @Override
        public void run() {
            EventBus.getDefault().post(new ItemWrapper(112,""));
        }
    }
    private Timer timer;
    private HideTipTask hideTask;
    /**
     * MAIN thread mode moves the type 112 event from the timer thread to the UI thread before any
     * view is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemWrapper message) {
        if(message.getType()==112){
            hidePageInfo();
        }
    }
    /**
     * Marks resumeRecording when the pause interrupts live recording, then pauses through the
     * handler so the state change happens on the UI thread.
     */
    @Override
    public void hideLoading() {
        if(recording){
            resumeRecording=true;
        }
        handler.sendEmptyMessage(MSG_ACTION_PAUSE_RECORD);
    }

    @Override
    public void showTip(String tip) {

    }

    @Override
    public void showErrorMessage(String message) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onDataLoaded(Object o) {

    }

    /**
     * Always reports not finished.
     */
    public boolean isFinished() {
        return false;
    }

    /**
     * Calls pauseRecord directly rather than showPausedState, so the audio stops and is merged
     * while the bottom panels are left as they are.
     */
    @Override
    public void onPhoneRinging() {
        pauseRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mAudioWaveView!=null){
            mAudioWaveView.setPause(false);
        }
        // Balanced by the release in onPause.
        wakeLock.acquire();
        // Restarts the wave view 100 ms later, and only if recording is still active when the
        // message arrives.
        handler.sendEmptyMessageDelayed(MSG_ACTION_WAVE_RESUME,100);
        // Rebuilds the chronometer from the stored total: recordedMillis of 65000 puts the base 65
        // seconds back, so it shows 01:05, and that text is kept as elapsedText.
        if(resumeRecording){
            tvProgress.setFormat("%s");
            tvProgress.setBase(SystemClock.elapsedRealtime()-recordedMillis);
            elapsedText = tvProgress.getText().toString();
            resumeRecording=false;
        }
        if(permissionsManager==null){
            permissionsManager = new MPermissionsManager(this);
        }
        // The microphone permission is checked on every resume; without it a dialog is shown whose
        // confirm button closes every activity.
        String[] permissions =new String[]{android.Manifest.permission.RECORD_AUDIO};
        if(!permissionsManager.checkPermissionGranted(permissions)){
            showPermissionDialog();
        }
        // Refreshes the history counter, which other screens can change while this one is in the
        // background.
        updateHistoryCount();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock taken in onResume, so the screen can turn off while this activity
        // is not in front.
        wakeLock.release();
        if(mAudioWaveView!=null){
            mAudioWaveView.setPause(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAudioWaveView!=null){
            mAudioWaveView.stopWave(true);
        }
        // Unregisters the subscriber that initView registered.
        EventBus.getDefault().unregister(this);
        NotificationUtil.cancell(context, 4113);
        // Unbinds the service bound in initAudioPaths and stops listening to call state before the
        // players and recorder are released.
        unbindService(serviceConnection);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // The player for the merged audio is released only when it exists.
        if (null != abPlayer) {
            abPlayer.setOnCompletionListener(null);
            abPlayer.release();
            abPlayer = null;
        }
        // Only present once the service connection has called back.
        if (null != recordService) {
            recordService.releaseRecorder();
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }
        alarmListener.unRegisterAlarmReceiver();
        // Stops any pending hide of the page indicator, so no type 112 event is posted after this
        // activity has unregistered.
        if(timer!=null){
            timer.cancel();
        }
        timer=null;
        if(hideTask!=null){
            hideTask.cancel();
            hideTask=null;
        }
        // A history entry is written only when some audio exists and a reading source is set; mode
        // 0 with a recording leaves no history.
        if(recordedMillis>0&&recordMode!=0){
            saveHistory();
        }
    }


	private boolean isHeadSetOn(){
        return DeviceUtil.isHeadSetOn(getApplicationContext());
    }
	  /**
	   * A single handler for all bound views; the back key (through ivMenu) and
	   * longPressTouchListener also call it with a view. Most branches that leave the screen pause
	   * recording first through showPausedState.
	   */
	  @OnClick({R2.id.tv_right, R2.id.iv_menu, R2.id.tv_add_text,
          R2.id.tv_add_picture, R2.id.tv_add_pdf,R2.id.tv_previous,
          R2.id.tv_next, R2.id.cb_begin,R2.id.cb_recording,
          R2.id.cb_pause, R2.id.cb_try, R2.id.cb_crop,
          R2.id.cb_save, R2.id.rl_bg_select, R2.id.iv_bg_music_play,R2.id.view_history,R2.id.iv_close})
   public void onClick(View v) {
      // The edit target depends on recordMode: text opens the text editor with the current file,
      // pictures open the photo manager with the current list, a PDF opens the editor at the
      // current page, and mode 0 opens the editor with no data.
      if (v.getId() == R.id.tv_right) {
          if(recording){
              showPausedState();
          }
          Intent intent = new Intent();
          if(recordMode==1){
              intent.setClass(context, AudioReadingEditActivity.class);
              intent.putExtra("type_reading",1);
              intent.putExtra("text_path",textPath);
              intent.putExtra("idHistory",historyId);
              intent.putExtra("text_history",textHistory);
              intent.putExtra("from","audio_reading");
          }else  if(recordMode==2){
              intent.setClass(context, PhotoManageActivity.class);
              intent.putExtra("pic_user", "audio_reading");
              List <Photo> photos=new ArrayList<>();
              // PhotoManageActivity expects Photo objects, so each stored path is wrapped in one
              // before the list is passed as a Serializable.
              for (int i = 0; i < photoPaths.size(); i++) {
                  Photo photo=new Photo();
                  photo.setPath(photoPaths.get(i));
                  photos.add(photo);
              }
              intent.putExtra("data", (Serializable) photos);
          }else  if(recordMode==3){
              intent.setClass(context, AudioReadingEditActivity.class);
              PdfHistory history=new PdfHistory();
              history.setPath(pdfPath);
              intent.putExtra("type_reading",3);
              history.setLastPosition(pdfView.getCurrentPage());
              intent.putExtra("pdf_data",history);
              intent.putExtra("from","audio_reading");
          }else{
              intent.setClass(context, AudioReadingEditActivity.class);
          }
              startActivity(intent);
        }else if(v.getId() == R.id.iv_menu){
          if(recording){
              showPausedState();
          }
          // With nothing recorded the screen just closes; otherwise the dialog asks whether to
          // discard, where confirming resets the recording and abandoning closes the screen.
          if(recordedMillis==0){
              finish();
          }else{
              showDiscardDialog("是否放弃已录制的音频？");
          }
      } else if (v.getId() == R.id.tv_add_text) {
          if(recording){
              showPausedState();
          }
          Intent intent = new Intent(context, AudioReadingEditActivity.class);
          intent.putExtra("type_reading", 1);
          intent.putExtra("idHistory",historyId);
          startActivity(intent);
      } else if (v.getId() == R.id.tv_add_picture) {
          if(recording){
              showPausedState();
          }
          Intent intent = new Intent(context, PhotoPickActivity.class);
          intent.putExtra("pic_user", "audio_reading");
          startActivity(intent);
      }  else if (v.getId() == R.id.tv_add_pdf) {
          if(recording){
              showPausedState();
          }
          Intent intent = new Intent(context, AudioReadingFileActivity.class);
          intent.putExtra("idHistory",historyId);
          startActivity(intent);
      } else if (v.getId() == R.id.tv_previous) {
          // Moves back one picture unless the first one is shown; the page change listener then
          // updates pageIndex and the buttons.
          if(pageIndex -1 >= 0) {
              viewPagerRecording.setCurrentItem(pageIndex - 1);
          }
        }else if(v.getId() == R.id.tv_next){
          if(pageIndex +1 <= photoPaths.size()) {
              viewPagerRecording.setCurrentItem(pageIndex +1);
          }
       } else if (v.getId() == R.id.cb_begin) {
          // 1799000 ms is 29:59, the same limit the chronometer tick enforces; once it is reached,
          // starting again only offers to save.
          if(recordedMillis>=1799000){ // recording is limited to 30 minutes
              showSaveTip("已录到30分钟，请保存录音");
              return;
          }
          checkPermissionAndRecord();
         } else if (v.getId() == R.id.cb_recording) {
              // Tapping the recording button pauses; the paused panel then offers to resume or
              // save.
              showPausedState();
         } else if (v.getId() == R.id.cb_pause) {
              // Resuming during a merge would start a new segment while ffmpeg still reads the
              // previous ones, so it is refused until the merge callback clears musicMerging.
              if(musicMerging){
                  ToastUtils.showShortToast(context,getString(R.string.please_wait_music_merge));
                  return;
              }
              if(recording){
                  showPausedState();
              }else{
                  if(recordedMillis>=1799000){ // recording is limited to 30 minutes
                      showSaveTip("已录到30分钟，请保存录音");
                      return;
                  }
                  checkPermissionAndRecord();
              }
          } else if (v.getId() == R.id.cb_try) {
                  // The draft gets the merged file before the trial screen opens; its result comes
                  // back under request code 2034 and is applied in onActivityResult.
                  if(!isReadyToProceed()){
                      return;
                  }
                  recordController.saveDraft(1, mergedPath, null);
                  Intent intent = new Intent(context, AudioReadingTryActivity.class);
                  intent.putExtra("movie_id", recordController.getMovieId());
                  Log.i("HeadSet","jump to try isHeadSetOn:"+ headSetOn);
                  intent.putExtra("is_need_bgm", headSetOn);
                  startActivityForResult(intent, 2034);
         }else if (v.getId() == R.id.cb_crop) {
              if(!isReadyToProceed()){
                  return;
              }
              TalkingDataConstants.onEvent(context,"有声读物","裁剪按钮");
              recordController.saveDraft(1, mergedPath, null);
              Intent intent = new Intent(context, AudioReadingCropActivity.class);
              intent.putExtra("movie_id", recordController.getMovieId());
              Log.i("HeadSet","jump to try isHeadSetOn:"+ headSetOn);
              intent.putExtra("is_need_bgm", headSetOn);
              // Passes the first audio part of the presenter's draft, which is the part the crop
              // screen edits and returns.
              intent.putExtra("data",recordController.getFilmVideoBiz().getABDidianDraftModel().audios.get(0));
              startActivityForResult(intent, 2034);
         } else if (v.getId() == R.id.cb_save) {
             if(!isReadyToProceed()){
                 return;
             }
                  // The draft is saved once here with mode 2, and saveRecording saves it again
                  // with mode 1 and the headset flag before opening the save screen.
                  recordController.saveDraft(2, null, null);
                  saveRecording();
         } else if (v.getId() == R.id.rl_bg_select) {
                  // Background music can only be chosen before any audio exists, since it is
                  // played live under the voice from the first segment on.
                  if(recording||recordedMillis!=0){
                      ToastUtils.showShortToast(context,getString(R.string.can_not_select_music_when_recording));
                      return;
                  }
                  if(recording){
                      showPausedState();
                  }
                  openMusicPicker();
         } else if (v.getId() == R.id.iv_bg_music_play) {
                  // Without music the button opens the picker under the same rule as rl_bg_select;
                  // with music it toggles the volume popup.
                  if(bgMusic==null){
                      if(recording||recordedMillis!=0){
                          ToastUtils.showShortToast(context,getString(R.string.can_not_select_music_when_recording));
                          return;
                      }
                      if(recording){
                          showPausedState();
                      }
                      openMusicPicker();
                  }else{
                      showVolumePopup();
                  }
         } else if (v.getId() == R.id.view_history) {
             TalkingDataConstants.onEvent(context, "有声读物", "朗读历史按钮");
             startActivity(new Intent(context, AudioReadingHistoryActivity.class));
         }else if (v.getId() == R.id.iv_close) {
             // Clears the reading source and starts a new history id, while the recorded audio
             // stays as it is.
             newRecord();
         }
    }
    /**
     * Checks run in order, and each failure shows its own toast: recording still running, nothing
     * recorded, under one second recorded, or a merged file that cannot be read or a merge still
     * in progress. Because pauseRecord deletes mergedPath before merging, getDuration returns -1
     * until ffmpeg has written the new file.
     */
    private boolean isReadyToProceed(){
        if(recording){
            ToastUtils.showShortToast(context,getString(R.string.please_pause_record));
            return false;
        }
        if(recordedMillis==0){
            ToastUtils.showShortToast(context,getString(R.string.has_no_record));
            return false;
        }
        if(recordedMillis<1000){
            ToastUtils.showShortToast(context,getString(R.string.min_along_record));
            return false;
        }
        if(getDuration(mergedPath)==-1||musicMerging){
            ToastUtils.showShortToast(context,getString(R.string.please_wait_music_merge));
            return false;
        }
        return true;
    }
    /**
     * The current choice is passed along so the picker can mark it; the result returns under
     * REQUEST_MUSIC.
     */
    private void openMusicPicker(){
        TalkingDataConstants.onEvent(context, "有声读物", "选择配乐按钮");
        Intent intent = new Intent(context,MusicPortraitActivity.class);
        if(bgMusic!=null){
            intent.putExtra("selected_id",bgMusic.id);
            intent.putExtra("selected_name",bgMusic.name);
            intent.putExtra("selected_path",bgMusic.originalPath);
        }
        startActivityForResult(intent, REQUEST_MUSIC);
    }
    /**
     * Reads the duration of an audio file.
     * @param filePath path of the audio file
     * @return duration in milliseconds, or -1 if the file can't be prepared
     */
    public int getDuration(String filePath){
         // If create fails and returns null, the reset call throws inside the try, so the method
         // still ends in the catch and returns -1.
         MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            return -1;
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        LogUtil.w(" === mediaPlayer.getDuration()"+ duration);
        return duration;
    }
    /**
     * Shows exactly one of the add panel, text view, picture pager or PDF view. Only mode 0 resets
     * pageIndex; modes 2 and 3 also show the position indicator, and every mode except 0 shows the
     * close button.
     */
    private void setRecordMode(int mode){
        recordMode=mode;
        switch (mode){
            case 0:
                svText.setVisibility(View.GONE);
                viewAddReading.setVisibility(View.VISIBLE);
                viewMiddleRecording.setVisibility(View.GONE);
                viewPdf.setVisibility(View.GONE);
                pageIndex =0;
                ivClose.setVisibility(View.GONE);
                tvPosition.setVisibility(View.GONE);
                break;
            case 1:
                svText.setVisibility(View.VISIBLE);
                viewAddReading.setVisibility(View.GONE);
                viewMiddleRecording.setVisibility(View.GONE);
                viewPdf.setVisibility(View.GONE);
                ivClose.setVisibility(View.VISIBLE);
                tvPosition.setVisibility(View.GONE);
                break;
            case 2:
                svText.setVisibility(View.GONE);
                viewAddReading.setVisibility(View.GONE);
                viewPdf.setVisibility(View.GONE);
                viewMiddleRecording.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.VISIBLE);
                tvPosition.setVisibility(View.VISIBLE);
                break;
            case 3:
                svText.setVisibility(View.GONE);
                viewAddReading.setVisibility(View.GONE);
                viewMiddleRecording.setVisibility(View.GONE);
                viewPdf.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.VISIBLE);
                tvPosition.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Uses the default thread mode, so each event is handled on the thread that posts it. Events
     * from handleThirdOpen are therefore handled immediately, during initView.
     */
    @Subscribe
    public void onEvent(ItemWrapper message){
       // Type 102 carries a TextHistory; null data returns to mode 0. The file is read into
       // tvText, and its id becomes historyId.
       if(message.getType()==102){
           if(message.getData()==null){
               setRecordMode(0);
               return;
           }
           setRecordMode(1);
           textHistory=(TextHistory) message.getData();
           textPath=textHistory.getPath();
           historyId=textHistory.getId();
           tvText.setText(EncodingUtils.getString(FileUtils.readFileText(new File(textPath)).getBytes(),"utf-8"));
       }  else if(message.getType()==103){
           // Type 103 replaces the picture list. An empty or null list returns to mode 0;
           // otherwise pageIndex is clamped to the new size: viewing index 5 when 3 pictures
           // arrive moves it to 2.
           photoPaths.clear();
           List<Photo> urls=(List<Photo>) message.getData();
           if(urls!=null&&urls.size()>0){
               for (int i = 0; i < urls.size(); i++) {
                  photoPaths.add(urls.get(i).getPath());
               }
               setRecordMode(2);
               if(pageIndex >photoPaths.size()-1){
                   pageIndex =photoPaths.size()-1;
               }
               setupPager();
           }else{
               setRecordMode(0);
           }
       }else if(message.getType()==104){
           // Type 104 carries a PdfHistory that opens at its last position; null data returns to
           // mode 0.
           if(message.getData()==null){
               setRecordMode(0);
               return;
           }
           setRecordMode(3);
           PdfHistory history=(PdfHistory) message.getData();
           openPdf(history.getPath(),history.getLastPosition());
        } else if(message.getType()==107){
           if(message.getData()==null){
               setRecordMode(0);
               ToastUtils.showShortResToast(context,R.string.error_record);
               return;
           }
           setRecordMode(1);
           AudioReadingHistoryModel history=(AudioReadingHistoryModel) message.getData();
           historyId=history.getId();
           textHistory=(TextHistory) history.getHistory();
           textPath = textHistory.getPath();
           tvText.setText(FileUtils.readFileText(new File(textPath)));
        } else if(message.getType()==108){
           // Type 108 restores a picture history. The pager is built at page 0, then pageIndex is
           // set to the saved page and a dialog offers to jump there; cancelling reads the real
           // page back from the pager.
           AudioReadingHistoryModel history=(AudioReadingHistoryModel) message.getData();
           historyId=history.getId();
           PicHistory picHistory=(PicHistory) history.getHistory();
           if(picHistory==null||picHistory.getPaths()==null||picHistory.getPaths().size()==0){
               setRecordMode(0);
               ToastUtils.showShortResToast(context,R.string.error_record);
               return;
           }
           photoPaths =picHistory.getPaths();
           setRecordMode(2);
           pageIndex =0;
           setupPager();
           if(picHistory.getLastPosition()>0) { // offer to continue at the last read page
               pageIndex = picHistory.getLastPosition();
               showJumpDialog(108, getString(R.string.ask_jump_to_record), picHistory.getLastPosition());
           }
         } else if(message.getType()==109){
           // Type 109 restores a PDF history. It opens at page 0, and a saved page above 0 is
           // offered through the jump dialog, which calls jumpTo on confirm.
           setRecordMode(3);
           AudioReadingHistoryModel history=(AudioReadingHistoryModel) message.getData();
           if(history!=null){
               historyId=history.getId();
           }else{
               setRecordMode(0);
               ToastUtils.showShortResToast(context,R.string.error_record);
               return;
           }
           PdfHistory picHistory=(PdfHistory) history.getHistory();
           openPdf(picHistory.getPath(),0);
           if(picHistory.getLastPosition()>0) { // offer to continue at the last read page
               pdfPath=picHistory.getPath();
               showJumpDialog(109, getString(R.string.ask_jump_to_record), picHistory.getLastPosition());
           }
         } else if(message.getType()==106){
            // Type 106 pauses through the handler, and only while recording.
            if(recording){
                handler.sendEmptyMessage(MSG_ACTION_PAUSE_RECORD);
            }
        } else if(message.getType()==105){
            // Type 105 comes from the discard and re-record dialogs and clears all recorded audio.
            resetRecording();
        }else if(message.getType()==110){
            // Type 110 carries the new history count as an Integer, which is cast to int for
            // display.
            tvHistoryNum.setText(""+(int)message.getData());
        }
    }

    /**
     * What codes for the handler below. REQUEST_MUSIC is an activity request code and only shares
     * the numbering.
     */
    private final int MSG_ACTION_IDLE = 100;
    private final int MSG_ACTION_PLAYDONE = 102;
    private final int MSG_ACTION_TIMER_START = 103;
    private final int MSG_ACTION_WAVE_RESUME = 104;
    private final int MSG_ACTION_PAUSE_RECORD = 105;
    private final int MSG_ACTION_PLAYER_CREATE = 106;
    private final int REQUEST_MUSIC = 107;
    /**
     * The handler is also passed to the record service in startRecord, so it receives the
     * service's messages as well as this activity's own.
     */
    private com.solmedex.common.base.BaseActivity.ActivityHandler handler = new com.solmedex.common.base.BaseActivity.ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 22) { // recording failed for lack of microphone permission
                Toast.makeText(getActivity(),"没有麦克风权限",Toast.LENGTH_SHORT).show();
                resetRecording();
                return;
            }
            if (msg.what == MSG_ACTION_IDLE) {
                return;
            }
            if (msg.what == MSG_ACTION_PLAYDONE) {
                LogUtil.d("AudioReading  playAudiobooks onCompletion mHandler!");
            } else {
                // Builds the player for the merged audio on the UI thread.
                if(msg.what == MSG_ACTION_PLAYER_CREATE){
                    abPlayer = new ABPlayer(getActivity(), mergedPath);
                }
                else if(msg.what==MSG_ACTION_TIMER_START){
                    // Puts the saved paused text in as the format and restarts the base at the
                    // current time.
                    tvProgress.setFormat(elapsedText);
                    tvProgress.setBase(SystemClock.elapsedRealtime());
                }else if(msg.what == MSG_ACTION_WAVE_RESUME){
                    // Resumes the wave only while recording, so a delayed resume that arrives
                    // after a pause does not restart it.
                    if (recording && mAudioWaveView != null) {
                        mAudioWaveView.setPause(false);
                    }
                }else if(msg.what == MSG_ACTION_PAUSE_RECORD){
                    // Routes pauses posted from other places through showPausedState, so the
                    // paused panel appears as well.
                    showPausedState();
                }
            }
        }
    };
    /**
     * Builds a new adapter over photoPaths and opens it at pageIndex; a tap on a picture toggles
     * the indicator and the buttons.
     */
    private void setupPager(){
        final BannerPagerAdapter adapter=new BannerPagerAdapter(photoPaths,context);
        adapter.setClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isPageInfoVisible()){
                    hidePageInfo();
                }else{
                    showPageInfo(true);
                }
            }
        });
        viewPagerRecording.setAdapter(adapter);
        // Keeps two pages on each side of the current one in memory.
        viewPagerRecording.setOffscreenPageLimit(2);
        viewPagerRecording.setPageMargin(-ScreenUtils.dpToPx(context, 0));
        viewPagerRecording.setCurrentItem(pageIndex );
        viewPagerRecording.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Called on every scroll frame, so the indicator stays up while swiping and hides
                // 1.5 seconds after the last frame.
                showPageInfo(true);
            }

            @Override
            public void onPageSelected(int position) {
                pageIndex =position;
                // One-based position: position 2 among 5 pictures shows "3/5".
                tvPosition.setText(position % photoPaths.size() + 1 + "/"
                        + photoPaths.size());
                updatePagerButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the indicator for the starting page before any page change has fired.
        tvPosition.setText(pageIndex +1 + "/"
                + photoPaths.size());
        updatePagerButtons();
    }
    private void updatePagerButtons(){
        // Hides "next" on the last picture and "previous" on the first; with a single picture both
        // are hidden.
        if(pageIndex +1 == photoPaths.size()){
            tvNext.setVisibility(View.GONE);
        }else{
            tvNext.setVisibility(View.VISIBLE);
        }
        if(pageIndex ==0){
            tvPrevious.setVisibility(View.GONE);
        }else{
            tvPrevious.setVisibility(View.VISIBLE);
        }
    }
    /* binds the record service and prepares the audio file paths */
    private void initAudioPaths() {
       bindService(createServiceIntent(), serviceConnection,
                Context.BIND_AUTO_CREATE);
        String uuid = FileNameUtil.generateId();
        curRecordPath = FilePathManager.sVoicePath
                + File.separator + uuid + "_cur.mp3";
        preRecordPath = FilePathManager.sVoicePath
                + File.separator + uuid + "_pre.mp3";
        mergedPath = FilePathManager.sVoicePath
                + File.separator + uuid + ".mp3";
        mergeCommand ="ffmpeg -i concat:"+ preRecordPath + "|" + curRecordPath + " -acodec copy " + mergedPath;
    }
    /* starts recording */
    public void startRecord() {
        LogUtil.e("AudioReading", "AudioReading start record!");
        try {
            int lin=1;
            // Number of wave samples that fit at one per dp across the screen: a 1080 px wide
            // screen at 3 px per dp gives 360.
            int size = ScreenUtils.getScreenSize(this)[0]/ ScreenUtils.dpToPx(this, lin);
            LogUtil.d("AudioReading size:::::::"+size);
            recordService.startRecord(curRecordPath, handler,mAudioWaveView.getRecList(),size);
            // Captured per segment, so the value from the last start is the one used by the trial,
            // crop and save steps.
            headSetOn = isHeadSetOn();
            recording=true;
            mAudioWaveView.setPause(false);
            mAudioWaveView.startWave();
            tvProgress.setFormat("%s");
            // Setting the base recordedMillis in the past makes the display continue from the
            // total: 90000 ms shows 01:30 at the start of the new segment.
            tvProgress.setBase(SystemClock.elapsedRealtime()-recordedMillis);
            tvProgress.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long time = SystemClock.elapsedRealtime()-chronometer.getBase();
                    // 1740000 ms is 29:00, one minute before the cap.
                    if(time >=1740000&&!remainingWarned){ // less than one minute left
                        remainingWarned=true;
                        ToastUtils.showShortToast(context,"剩余录制时长不足1分钟");
                    }
                    // At the cap the segment is paused and saving is offered; showPausedState
                    // stops the chronometer, so this branch does not fire again on later ticks.
                    if(time >=1799000){ // 30 minutes reached
                      runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              showPausedState();
                              showSaveTip("已录到30分钟，请保存录音");
                          }
                      });
                    }
                }
            });
            tvProgress.start();
            playBgm();
            // The snapshot is taken only once, in text mode, for a file opened from an intent,
            // using the same thumbnail path as saveHistory.
            if(thirdOpenPending&&recordMode==1){
                String thumbnailPath=FilePathManager.sReadingHistoryPath+"/"+historyId+"/text/"+historyId+".png";
                saveViewImage(svText,thumbnailPath);
                thirdOpenPending =false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("AudioReading", "AudioReading record error:" + e.getMessage());
            pauseBgm();
        }
    }
    /* pauses recording and merges the new segment into the full recording */
    public void pauseRecord() {
        if (!recording) {
            return;
        }
        LogUtil.e("AudioReading", "AudioReading pause record!");
        pauseBgm();
        recordService.stopRecord();
        if (null != abPlayer) {
            abPlayer.release();
            abPlayer=null;
        }
        tvProgress.stop();
        // The chronometer's base already includes earlier segments, so this is the full total
        // rather than the length of this segment.
        recordedMillis=SystemClock.elapsedRealtime()-tvProgress.getBase();
        // Trial and save stay hidden until more than one second exists; isReadyToProceed applies a
        // similar limit.
        if(recordedMillis<=1000){
            cbTry.setVisibility(View.GONE);
            cbSave.setVisibility(View.GONE);
        }else{
            cbTry.setVisibility(View.VISIBLE);
            cbSave.setVisibility(View.VISIBLE);
        }
        elapsedText = tvProgress.getText().toString();
        recording=false;

        // For segments A then B: after A there is no merged file, so A is copied to both merged
        // and pre. After B, merged (A) becomes pre and is deleted, and ffmpeg writes A+B as the
        // new merged file. After C, pre is A+B and merged becomes A+B+C.
        if (new File(mergedPath).exists()) {
            FileUtils.copyFile(mergedPath, preRecordPath);
            // Deleting the merged file first leaves the output path free for ffmpeg, and makes
            // getDuration report -1 until the merge has written it.
            FileUtils.deleteFile(mergedPath);
            musicMerging=true;
            mergeAudio(mergeCommand);
        } else {
            FileUtils.copyFile(curRecordPath, mergedPath);
            FileUtils.copyFile(curRecordPath, preRecordPath);
            abPlayer = new ABPlayer(context, mergedPath);
        }
        // When a merge is running, its callback dismisses the dialog instead.
        if (!musicMerging) {
            loadingDialog.dismiss();
        }
    }

    /** runs the ffmpeg merge command */
    private void mergeAudio(String cmdStr) {
       List<String> commands=new ArrayList<>();
       commands.add(cmdStr);
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        recordController.executeCommands(commands, new FFmpegUtil.ExecuteCommandListener() {
            @Override
            public void onDone(final boolean b) {
                FFmpegUtil.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        musicMerging=false;
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // When the command reports failure, no player is built, and the merged
                        // file may not exist, so trial and save keep refusing.
                        if (b) {
                            abPlayer = new ABPlayer(context,
                                    mergedPath);
                        } else {
                            ToastUtils.showShortToast(context,"数据处理失败");
                        }
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                FFmpegUtil.clear();
                // Cleared on the callback thread, before the rollback below runs on the UI thread.
                musicMerging=false;
                LogUtil.e("AudioReading execFFmpegBinary error:" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The audio recorded before the last segment becomes the merged audio again.
                        FileUtils.copyFile(preRecordPath, mergedPath);
                        // The total is re-read from the restored file, so the time of the lost
                        // segment drops off the display: a 60 s file after a failed 20 s segment
                        // takes the chronometer from 01:20 back to 01:00.
                        recordedMillis=recordController.getAudioDuration(mergedPath);
                        tvProgress.setFormat("%s");
                        tvProgress.setBase(SystemClock.elapsedRealtime()-recordedMillis);
                        elapsedText = tvProgress.getText().toString();
                        abPlayer = new ABPlayer(context, mergedPath);
                        ToastUtils.showShortToast(context,"数据处理失败");
                    }
                });
            }
        });
    }

    private Intent createServiceIntent() {
        return new Intent(this, ABRecordService.class);
    }

    /**
     * recordService stays null until the binding started in initAudioPaths calls back.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.d("abRecrod_Service ====onServiceConnected");
            recordService = ((ABRecordService.ABRecordBinder) service).getService();
            recordService.setNotificationClickGotoTag(4116);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtil.d("abRecrod_Service ====onServiceDisconnected");
        }
    };

    /**
     * Each of the three state methods shows one bottom panel and hides the other two.
     */
    private void showBeginState() {
        rlBottomBegin.setVisibility(View.VISIBLE);
        rlBottomRecording.setVisibility(View.GONE);
        rlBottomPause.setVisibility(View.GONE);
    }

    private void showRecordingState() {
        // Restores the pager to pageIndex before recording, then starts the segment.
        viewPagerRecording.setCurrentItem(pageIndex);
        rlBottomRecording.setVisibility(View.VISIBLE);
        rlBottomBegin.setVisibility(View.GONE);
        rlBottomPause.setVisibility(View.GONE);
        startRecord();
    }

    /**
     * Always pauses, then shows a tip anchored to the begin button until the user closes it, which
     * writes the config flag.
     */
    private void showPausedState() {
        rlBottomPause.setVisibility(View.VISIBLE);
        rlBottomRecording.setVisibility(View.GONE);
        rlBottomBegin.setVisibility(View.GONE);
        pauseRecord();
        if(TextUtils.isEmpty(SpUtils.readData(context,"config","show_audio_reading_again"))) {
            showAgainTip(cbBegin);
        }
    }
    private void resetRecording(){
        // Without a merged file, pausing an active segment starts no merge.
        if(new File(mergedPath).exists()){
            FileUtils.deleteFile(new File(mergedPath));
        }
        // With the merged file gone, pauseRecord takes its first-segment path: it copies the
        // current segment and starts no ffmpeg; that copy is deleted again below.
        pauseRecord();
        // Zeroing the total re-enables the music picker and makes the next start count from 00:00.
        recordedMillis=0;
        if(new File(mergedPath).exists()){
            FileUtils.deleteFile(new File(mergedPath));
        }
        showBeginState();
        tvProgress.setFormat("%s");
        tvProgress.setBase(SystemClock.elapsedRealtime());
        bgmPlaying=false;
        if(bgmPlayer!=null){
            bgmPlayer.release();
        }
        bgmPlayer=null;
        mAudioWaveView.stopWave(true);
        mAudioWaveView.setVisibility(View.VISIBLE);
        // A chosen background music stays selected and keeps its name.
        if(bgMusic==null){
            tvBgMusicName.setText(R.string.select_music);
        }
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
    /**
     * Leaves the recorded audio and the counters alone; only the reading source and the history
     * identity start over.
     */
    private void newRecord(){
        setRecordMode(0);
        textPath = "";
        pdfPath = "";
        // A fresh id means the next saved history becomes a new entry instead of updating the
        // previous one.
        historyId= UUID.randomUUID().toString();
        photoPaths.clear();
        pageIndex =0;
        tvPosition.setText("");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result with null data clears the music and releases its player; a chosen track
        // is also handed to the presenter for the draft.
        if (requestCode == REQUEST_MUSIC&&resultCode == RESULT_OK) {
            TalkingDataConstants.onEvent(context, "有声读物","选择配乐完成按钮");
            bgMusic=(MusicDraftModel) data.getSerializableExtra("data");
            if(bgMusic!= null){
                Map map=new HashMap<>();
                map.put("配音名称",bgMusic.name);
                TalkingDataConstants.onEvent(context, "有声读物", "每个配音的使用量",map);
                tvBgMusicName.setText(bgMusic.name);
                ivBgMusicPlay.setImageResource(R.drawable.om_ic_music_sound_small_p);
                recordController.setBgMusic(bgMusic);
            }else{
                ivBgMusicPlay.setImageResource(R.drawable.om_ic_bg_music_small_selector);
                tvBgMusicName.setText(R.string.select_music);
                bgmPlaying=false;
                if(bgmPlayer!=null){
                    bgmPlayer.release();
                }
                bgmPlayer=null;
            }
        }else if(resultCode == RESULT_OK&&requestCode == 2034) {
            ABPartDraftModel part = (ABPartDraftModel)data.getSerializableExtra("data");
            recordController.updatePart(part);
            updateFromDraft();
        }
    }
    /**
     * If the edited part now points at a different file, that file is moved onto mergedPath so
     * that later merges and saves keep using the fixed path; the total and the chronometer are
     * then re-read from the file.
     */
    private void updateFromDraft(){
        String path=recordController.getFilmVideoBiz().getABDidianDraftModel().audios.get(0).projectPath;
        if(!path.equals(mergedPath)){
            if(new File(path).exists()){
                FileUtils.copyFile(path, mergedPath);
                FileUtils.deleteFile(path);
            }
        }
        recordedMillis=recordController.getAudioDuration(mergedPath);
        tvProgress.setFormat("%s");
        tvProgress.setBase(SystemClock.elapsedRealtime()-recordedMillis);
        elapsedText = tvProgress.getText().toString();
        Log.e("AudioReading", "AudioReading----updateData----along:" + recordedMillis);
        Log.e("AudioReading", "AudioReading----updateData----strTime:" + elapsedText);
    }

    private MediaPlayer bgmPlayer;
    private boolean bgmPlaying=false;
    /**
     * Resumes the existing player when the selected track is unchanged; otherwise builds a new
     * one. The listeners make it loop: prepared seeks to 0, seek complete starts playback, and
     * completion seeks to 0 again, which triggers another start.
     */
    private void playBgm(){
        // With no music, or music already playing, only the label changes.
        if(bgmPlaying||bgMusic==null||TextUtils.isEmpty(bgMusic.projectPath)){
            tvBgMusicName.setText(R.string.no_music);
            return;
        }
        float volume = bgMusic.volume;
        if(bgmPlayer!=null&&bgmPath.equals(bgMusic.projectPath)){
            bgmPlayer.start();
            ivBgMusicPlay.setAnimation(rotateAnimation);
            ivBgMusicPlay.startAnimation(rotateAnimation);
            bgmPlaying=true;
            return;
        }
        bgmPath=bgMusic.projectPath;
        bgmPlayer = MediaPlayer.create(context, Uri.parse(bgmPath));
        try {
            bgmPlayer.reset();
            bgmPlayer.setDataSource(bgmPath);
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(0);
                }
            });
            bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    LogUtil.d("AudioReading play bgm  onSeekComplete!");
                    mediaPlayer.start();
                }
            });
            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(0);
                }
            });
            // bgMusic.volume is a fraction from 0 to 1, applied to both channels.
            bgmPlayer.setVolume(volume, volume);
            bgmPlayer.prepare();
            ivBgMusicPlay.setAnimation(rotateAnimation);
            ivBgMusicPlay.startAnimation(rotateAnimation);
            bgmPlaying=true;
        } catch (Exception e) {
            LogUtil.d("AudioReading play bgm error:" + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Clears bgmPlaying even when the player is not actually playing, so the next playBgm tries
     * again.
     */
    private void pauseBgm(){
        if(!bgmPlaying){
            return;
        }
        if (null!=bgmPlayer&&bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
            bgmPlaying=false;
            ivBgMusicPlay.clearAnimation();
        }else{
            bgmPlaying=false;
        }
    }
    private void showVolumePopup(){
        // A second tap on the music button closes the open popup.
        if(volumePopup!=null&&volumePopup.isShowing()){
            volumePopup.dismiss();
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.pop_volum, null, false);
        final SeekBar sbVolume = (SeekBar) contentView.findViewById(R.id.sb_volume);
        final TextView tvRate = (TextView) contentView.findViewById(R.id.tv_volume_rate);
        View rlSelect = contentView.findViewById(R.id.rl_bg_select);
        volumePopup = new CommonPopupWindow(contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        volumePopup.setBackgroundDrawable(new ColorDrawable());
        volumePopup.setOutsideTouchable(true);
        volumePopup.setFocusable(true);

        // dismiss when touching outside of the popup
        volumePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    volumePopup.dismiss();
                    return true;
                }
                return false;}
        });
        // The content is measured with UNSPECIFIED specs so its height is known before the popup
        // is placed.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = contentView.getMeasuredHeight();
         int[] location = new int[2];
        // place the popup right above the music button
        ivBgMusicPlay.getLocationOnScreen(location);
        // Places the popup so that its bottom sits just over the button: a button top at 1800 px
        // and a popup of 300 px give a y of 1500 px plus 3 dp.
        volumePopup.showAtLocation(ivBgMusicPlay, Gravity.TOP, 0, location[1] - popupHeight+ ScreenUtils.dpToPx(3));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                volumePopup.dismiss();
                return false;
            }
        });
        // The inner area consumes its touches, so a touch there does not reach the content view's
        // listener that closes the popup.
        rlSelect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The fraction is shown as a percentage: 0.35 gives "35%" and a progress of 35.
        tvRate.setText(((int)(bgMusic.volume *100))+"%");
        sbVolume.setProgress((int)(bgMusic.volume *100));
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int curProgress = seekBar.getProgress();
                float volume = Float.valueOf(curProgress)/100 ;
                if(bgmPlayer!=null){
                    bgmPlayer.setVolume(volume, volume);
                }
                tvRate.setText(curProgress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the value is also stored in bgMusic, so a later playBgm and the draft
                // use it.
                int curProgress = seekBar.getProgress();
                float volume = Float.valueOf(curProgress)/100 ;
                LogUtil.d("AudioReading set volume :" + volume +"f");
                if(bgMusic!=null){
                    bgMusic.volume=volume;
                }
                if(bgmPlayer!=null){
                    bgmPlayer.setVolume(volume, volume);
                }
                tvRate.setText(curProgress+"%");
            }

        });
    }
    private void saveRecording(){
        // Same merge and readability check as isReadyToProceed, needed because the save tip dialog
        // calls this directly.
        if(getDuration(mergedPath)==-1||musicMerging){
            ToastUtils.showShortToast(context,getString(R.string.please_wait_music_merge));
            return;
        }
        // The headset flag is saved as 1 or 0 with the merged file, and the presenter's draft
        // model is passed to the save screen.
        recordController.saveDraft(1, mergedPath, headSetOn ?1:0);
        Intent intent = new Intent(AudioReadingActivity.this,AudioReadingSaveActivity.class);
        intent.putExtra("movie_id",recordController.getMovieId());
        intent.putExtra("soundDraftModel",recordController.getFilmVideoBiz().getABDidianDraftModel());
        startActivity(intent);
    }
    private void showSaveTip(String content){
        // The dialog is built once and reused, so it keeps the text of the first call.
        if(tipsDialog ==null){
            tipsDialog = new TipsDialog(context,getString(R.string.warm_tips),
                    content,new TipsDialog.TipsDialogListener(){
                @Override
                public void onConfirm() {
                    saveRecording();
                }
                @Override
                public void onCancel() {
                }
            });
            tipsDialog.setConfirmBtnText(getString(R.string.save));
        }
        if (tipsDialog != null&&!tipsDialog.isShowing()) {
            tipsDialog.show();
            // The chronometer stops only when the dialog is actually shown.
            tvProgress.stop();
        }
    }
    private void showDiscardDialog(String content){
        TipsDialogVertical dialog=new TipsDialogVertical(context,getString(R.string.warm_tips),
                content,new TipsDialogVertical.TipsDialogListener() {
            @Override
            public void onConfirm() {
                EventBus.getDefault().post(new ItemWrapper(105,""));
            }
            @Override
            public void onAbandon() {
                finish();
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the menu button's logic, so with audio recorded it asks before
        // leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(ivMenu);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void checkPermissionAndRecord(){
        if(permissionsManager==null){
            permissionsManager = new MPermissionsManager(this);
        }
        String[] permissions =new String[]{android.Manifest.permission.RECORD_AUDIO};
        permissionsManager.performCodeWithPermission("示例应用正在尝试请求以下权限，为方便你的使用，请选择允许", new MPermissionsManager.PermissionCallback() {
            @Override
            public void hasPermission() {
                // Recording starts only through this callback once the permission is held.
                showRecordingState();
            }

            @Override
            public void noPermission() {
               ToastUtils.showShortToast(context,"示例应用执行需要的权限被拒绝,无法录制");
            }
        }, permissions);
    }
    private void showPermissionDialog(){
        TipsDialog dialog=new TipsDialog(context,getString(R.string.warm_tips),
                "没有录音权限，请打开后重试",false,new TipsDialog.TipsDialogListener(){

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Confirming closes every activity in the app's stack.
                ActivityStack.getInstance().finishAllActivities();
            }
        });
        dialog.show();
    }
    private void showAgainTip(View anchor){
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.pop_window_again, null);
        View iv = contentView.findViewById(R.id.iv_close);
        LinearLayout llPopBg=(LinearLayout) contentView.findViewById(R.id.ll_pop_bg);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Writing the flag stops showPausedState from showing this tip again.
                SpUtils.writeData(context,"config","show_audio_reading_again", "1");
            }
        });
        popupWindow = new CommonPopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int[] location = new int[2];
        // place the tip right above the anchor
        anchor.getLocationOnScreen(location);
        // Places the tip so its bottom edge meets the anchor's top.
        popupWindow.showAtLocation(anchor, Gravity.TOP, 0, location[1] - popupHeight);
    }
    private void showRerecordDialog(){
        TipsDialog dialog=new TipsDialog(context,"温馨提示","确定重新录制音频吗？",
                new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        EventBus.getDefault().post(new ItemWrapper(105,""));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.show();
    }
    private void updateHistoryCount(){
        // Counts every reading history row in the local database.
        List histories=LocalDataManager.getInstance().getReadingHistoryDao().queryAll();
        tvHistoryNum.setText(""+histories.size());
    }

    private void saveHistory(){
        if(TextUtils.isEmpty(historyId)){
            historyId=UUID.randomUUID().toString();
        }
        // Built from historyId the same way as in startRecord, so the history points at the
        // snapshot taken there.
        String thumbnailPath=FilePathManager.sReadingHistoryPath+"/"+historyId+"/text/"+historyId+".png";
        LogUtil.e("&&&&&&&&&&&&&&&&&&&&&&&&&&&thumbnailPath:"+thumbnailPath+"&&&textHistory.id:"+historyId);
        recordController.saveHistory(historyId,recordMode,textPath,thumbnailPath,photoPaths,pdfPath,pageIndex ,pdfPage,textHistory);
    }

    private void showJumpDialog(final int type, String content,final int index){
        TipsDialog dialog=new TipsDialog(context,getString(R.string.warm_tips),
                content,new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // For pictures, pageIndex already holds the saved page; for a PDF, the
                        // index argument is used.
                        if(type==108){
                            viewPagerRecording.setCurrentItem(pageIndex,false);
                        }else if(type==109){
                            pdfView.jumpTo(index, false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(type==108){
                            // On cancel the index set before the dialog is replaced by the page
                            // the pager actually shows.
                            pageIndex=viewPagerRecording.getCurrentItem();
                        }
                    }
                });
        dialog.show();
    }

    private void saveViewImage(View view, String path){
        // Renders the view into its drawing cache and writes that bitmap to the given path.
        view.buildDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bgBitmap = view.getDrawingCache();
        CommonUtils.saveBitmap(bgBitmap, path);
    }
}
