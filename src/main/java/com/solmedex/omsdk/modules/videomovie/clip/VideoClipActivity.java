/*
 * Runs the clip-editing screen for one movie draft. The clips of a DidianDraftModel appear as a
 * cover-flow pager, and the selected clip plays in a YyPlayer with a progress bar and a per-part
 * volume bar. From here the user opens the other editors (crop, order, divide, green screen,
 * subtitle, music, filter, sticker, effect, logo and others) with startActivityForResult. State is
 * split between an IVideoClipPresenter, queried for the current draft, part and index, and this
 * activity's own selectedIndex and cover list. Each draft that comes back from an editor is handed
 * to the presenter and then rebuilt on screen through onDraftChanged and setupDraft. Saving writes
 * the draft to the SD card and upserts a movie record on a background task before the activity
 * finishes.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.VideoLogoDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.modules.logo.LogoEditActivity;
import com.solmedex.omsdk.modules.music.MusicActivity;
import com.solmedex.omsdk.modules.videomovie.VideoRecorderBeautyActivity;
import com.solmedex.omsdk.modules.videomovie.filter.VideoFilterActivity;
import com.solmedex.omsdk.modules.videomovie.greenscreen.VideoGreenScreenActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoInfoActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoPlayerActivity;
import com.solmedex.omsdk.modules.videomovie.independent.videopick.VideoPickActivity;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVirtualStudioActivity;
import com.solmedex.omsdk.modules.videomovie.subtitle.VideoSubtitleMainActivity;
import com.solmedex.omsdk.modules.videomovie.transitions.VideoTransitionsActivity;
import com.solmedex.omsdk.modules.videomovie.transitionvideo.SelectTransitionVideoActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.HorizontalScrollListener;
import com.solmedex.omsdk.views.MyHorizontalScrollView;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowModel;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowViewPager;
import com.solmedex.omsdk.views.coverflowviewpager.PageSelectListener;
import com.solmedex.omsdk.views.dialog.AddvideoDialog;
import com.solmedex.omsdk.views.dialog.SaveMovieDialogNew;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.jallefen.effect.EffectManager;
import com.jallefen.gif.GifDecoderManager;
import com.jallefen.mediameta.MultiVideoFrameManager;
import com.jallefen.mediameta.VideoFrameManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Its DidianDraftListener callback, onDraftChanged, rebuilds the whole screen from the given
 * draft, so every editor result funnels through setupDraft.
 */
public class VideoClipActivity extends BaseVideoActivity implements DidianDraftListener{


    private String movieId;
    /**
     * Layout params of buttonContainer captured once in initViews and put back when the extra
     * operations row is collapsed. They stay null when the layout has no button container.
     */
    private FrameLayout.LayoutParams buttonContainerParams;
    /**
     * Holds the most recent add-clip dialog; each tap on an add arrow replaces it with a freshly
     * built one.
     */
    private AddvideoDialog addVideoDialog;
    /**
     * View references bound by initViews from whichever layout getLayoutId chose. The arrows,
     * hideOrMoreText and buttonContainer are null-checked later, so they may be absent from a
     * layout.
     */
    CoverFlowViewPager coverFlowViewPager;
    TextView volumeButton;
    LinearLayout volumeView;
    SeekBar volumeSeekBar;
    TextView volumeText;
    ImageView volumeIcon;
    TextView totalTimeText;
    TextView cursorTimeText;
    SeekBar progressSeekBar;
    ImageView arrowLeft;
    ImageView arrowRight;
    MyHorizontalScrollView bottomScrollView;
    ImageView mainCover;
    TextView hideOrMoreText;
    LinearLayout moreOpLayout;
    LinearLayout buttonContainer;

    /**
     * Created in initView after initViews. Every method that reads the current part, index or
     * draft goes through it, so none of them may run before initView.
     */
    private IVideoClipPresenter presenter;
    /**
     * 添加方向
     */
    private String addDirection = "left";// left ,right

    /**
     * Film read from the intent in getLayoutId, or created for movieId. After initView hands it to
     * the presenter, the rest of the class reads the film through presenter.getFilmVideo() instead
     * of this field.
     */
    private FilmVideoBiz filmVideoBiz;

    /**
     * Set by the player's prepare callback. Until then, page-scroll cleanup and taps on a cover
     * card do nothing.
     */
    private boolean prepared = false;
    /**
     * One CoverFlowModel per video part of the current draft, in the same order, rebuilt by
     * setupDraft. Indexes into it are clip indexes, so selectedIndex must stay below its size.
     */
    private List<CoverFlowModel> coverViewList = new ArrayList<>();
    /**
     * Remembers that playback was running when the user started dragging the progress bar, so
     * onStopTrackingTouch restarts playback instead of ending a seek.
     */
    boolean resumeAfterSeek = false;

    /**
     * True when the film carries a courseware draft. It switches the layout, relabels the add
     * dialog's last item, and makes startVirtualStudio record a new video instead of opening the
     * studio.
     */
    private boolean isCourseware = false;

    /**
     * Whether the extra operations row is currently shown; the more/hide button flips it after
     * reading the old value.
     */
    private boolean moreOpExpanded = false;
    private boolean pendingInit = true;


    /**
     * Handler created on the activity's thread that drives the rotate flow in two steps. Message 1
     * stops playback, seeks near the start and takes a screenshot. The screenshot callback
     * rewrites the current part's thumbnail and sends message 2, which reloads the covers and
     * resumes playback.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Playback is finished and the position moved to 1 so the screenshot is taken
                    // near the start of the rotated clip.
                    videoPlayer.finishPlayback();
                    videoPlayer.seekToPosition(1L);
                    videoPlayer.takeScreenshot(new YyPlayer.ScreenshotCallback() {
                        @Override
                        public void onShot(Bitmap bmp) {
                            // Without a bitmap the chain ends here, and message 2 is not sent.
                            if (bmp == null) {
                                return;
                            }
                            // The old thumbnail file is deleted and the new bitmap saved under the
                            // same path, so the cover models keep their coverPath and only need
                            // their images reloaded.
                            FileUtils.deleteFile(presenter.getCurrentPart().thumbnailUrl);
                            PictureUtil.saveBitmap(presenter.getCurrentPart().thumbnailUrl, bmp);

                            // The remaining view work is passed back to this handler as message 2
                            // instead of being done inside the screenshot callback.
                            Message message = new Message();
                            message.what = 2;
                            messageHandler.sendMessage(message);
                        }
                    });
                    break;
                case 2:
                    // Reloads every cover from disk so the new thumbnail shows, hides the cover
                    // image of the presenter's current part, restarts playback from the progress
                    // bar's position, and closes the loading dialog the rotate button opened.
                    refreshCoverImages();
                    coverViewList.get(presenter.getCurrentIndex()).hideCoverImage();
                    videoPlayer.startPlayback((long) progressSeekBar.getProgress());
                    LoadingDialogManager.getInstance().dismiss();
                    break;
                case 3:
                    coverViewList.get(selectedIndex).itemView.findViewById(R.id.sdv_cover).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Activity-side index of the selected clip. It indexes coverViewList and is what setupDraft
     * passes to the player. Callers update it alongside presenter.selectPart, and onPageSelected
     * compares against it in selectClip.
     */
    private int selectedIndex = 0;//当前选择的片段位置

    /**
     * Single listener for every button bound in bindCoverListeners, dispatched by view id. Each
     * branch either changes local UI or starts an editor whose result returns to onActivityResult
     * under the request code used here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Green screen edits the presenter's current part. Its result (1006) resets the part's
            // rotation in onActivityResult.
            if (id == R.id.btn_green_screen) {// 绿幕
                showVolumeBar(false);
                Intent intent = new Intent(VideoClipActivity.this, VideoGreenScreenActivity.class);
                intent.putExtra("movieId", movieId);
                intent.putExtra("draftData", presenter.getDraft());
                intent.putExtra("selectVideoPos",presenter.getCurrentIndex());
                startActivityForResult(intent, 1006);
            } else if (id == R.id.tv_hide_or_more) {
                // Expanding gives the container full-size layout params (-1 is MATCH_PARENT) and
                // swaps in the hide icon and label. Collapsing restores the params saved in
                // initViews.
                Drawable dMoreOp = null;
                FrameLayout.LayoutParams params = null;
                if (moreOpExpanded) {
                    dMoreOp = getResources().getDrawable(R.drawable.om_btn_more_op);
                    moreOpLayout.setVisibility(View.GONE);
                    hideOrMoreText.setText(R.string.more_op);
                    params = buttonContainerParams;
                } else {
                    dMoreOp = getResources().getDrawable(R.drawable.om_btn_hide_more_op);
                    moreOpLayout.setVisibility(View.VISIBLE);
                    hideOrMoreText.setText(R.string.hide_more_op);
                    params = new FrameLayout.LayoutParams(-1, -1);
                }
                buttonContainer.setLayoutParams(params);

                // setCompoundDrawables draws nothing without bounds, so the drawable is first
                // sized to its minimum width and height.
                dMoreOp.setBounds(0, 0, dMoreOp.getMinimumWidth(), dMoreOp.getMinimumHeight());
                hideOrMoreText.setCompoundDrawables(null, dMoreOp, null, null);
                // Only when expanding, the bottom bar is scrolled 500 ms later, after the new
                // params are set, to x = twice the container's width. For example, a 360 px
                // container scrolls to 720.
                if(!moreOpExpanded){
                    messageHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            bottomScrollView.smoothScrollTo(buttonContainer.getWidth() * 2, 0);
                        }
                    },500L);
                }
                moreOpExpanded = !moreOpExpanded;
            } else if (id == R.id.tv_preview) {
                // Preview is refused while the draft is over its duration limit, the same check
                // the Done button and the add arrows use.
                if (presenter.getDraft().isOverLimitedDuration()) {
                    ToastUtils.showShortToast(VideoClipActivity.this, "视频时长超过10分钟，请裁剪");
                    return;
                }

                videoPlayer.pausePlayback();
                setCoverPlaying(true);
                // The player activity receives only the movie id, so the current draft is stored
                // to the SD card before it is started.
                presenter.getFilmVideo().storeDraftDataToSdCard();

                // Started from OneMoviSDK.ctx with FLAG_ACTIVITY_NEW_TASK, the flag Android
                // requires whenever the starting context is not an activity.
                Intent intent1 = new Intent(OneMoviSDK.ctx, VideoPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("movieid", movieId);
                startActivity(intent1);
            } else if (id == R.id.btn_rotate) {
                TalkingDataConstants.onEvent(context, "影片剪辑", "旋转按钮");
                // Rotation passes the presenter's rotateCurrentPart result to the player. A
                // background thread then waits one second and sends message 1, and the chain ends
                // in message 2, which dismisses this loading dialog.
                LoadingDialogManager.getInstance().show(VideoClipActivity.this, "旋转中");
                videoPlayer.rotateVideo(presenter.rotateCurrentPart());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An interrupted sleep is ignored. The finally block still sends
                            // message 1, so the thumbnail step runs either way.
                            Thread.sleep(1000L);
                        } catch (Exception e) {

                        } finally {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            } else if (id == R.id.btn_set_vol) {
                showVolumeBar(true);
            } else if (id == R.id.iv_view_volum) {
                showVolumeBar(false);
            } else if (id == R.id.iv_add_left) {
                // The left arrow offers a local video (request 1001), the virtual studio or a
                // recording (1007), and a transition video (1009). The right arrow mirrors this
                // with 1002, 1008 and 1010.
                if (presenter.getDraft().isOverLimitedDuration()) {
                    ToastUtils.showShortToast(VideoClipActivity.this, "视频总时长超过10分钟啦！");
                    return;
                }
                addVideoDialog = new AddvideoDialog(VideoClipActivity.this, new AddvideoDialog.OnAddVideoClickListner() {
                    @Override
                    public void onLocVideo() {
                        pickVideo(1001);
                    }

                    @Override
                    public void onVirtualStudio() {//虚拟剧场
                        startVirtualStudio(1007, "left");
                    }

                    @Override
                    public void onTransitionVideo() {//转场视频
                        Intent intent = new Intent(VideoClipActivity.this, SelectTransitionVideoActivity.class);
                        intent.putExtra("movie_id", movieId);
                        startActivityForResult(intent, 1009);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // For courseware films the dialog's last item is given the record-video label.
                if (isCourseware) {
                    addVideoDialog.setLastItemText(getString(R.string.record_video));
                }
                addVideoDialog.show();
            } else if (id == R.id.iv_add_right) {
                if (presenter.getDraft().isOverLimitedDuration()) {
                    ToastUtils.showShortToast(VideoClipActivity.this, "视频总时长超过10分钟啦！");
                    return;
                }
                addVideoDialog = new AddvideoDialog(VideoClipActivity.this, new AddvideoDialog.OnAddVideoClickListner() {
                    @Override
                    public void onLocVideo() {
                        pickVideo(1002);
                    }

                    @Override
                    public void onVirtualStudio() {//虚拟剧场
                        startVirtualStudio(1008, "right");
                    }

                    @Override
                    public void onTransitionVideo() {//转场视频
                        Intent intent = new Intent(VideoClipActivity.this, SelectTransitionVideoActivity.class);
                        intent.putExtra("movie_id", movieId);
                        startActivityForResult(intent, 1010);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                if (isCourseware) {
                    addVideoDialog.setLastItemText(getString(R.string.record_video));
                }
                addVideoDialog.show();
            } else if (id == R.id.lly_exit) {
                showExitDialog();
            } else if (id == R.id.tv_done) {
                // Done goes through openVideoInfo, which performs its own duration-limit check.
                openVideoInfo();
            } else if (id == R.id.btn_crop) {
                startCrop(presenter.getDraft(), presenter.getCurrentIndex());
            } else if (id == R.id.lly_order) {
                // The order screen returns the reordered draft as draftData under request 1004.
                Intent intent = new Intent(VideoClipActivity.this, VideoClipOrdeerActivity.class);
                intent.putExtra("draftData", presenter.getDraft());
                startActivityForResult(intent, 1004);
            } else if (id == R.id.btn_divide) {
                TalkingDataConstants.onEvent(context, "影片剪辑", "分割按钮");
                // Divide needs a part longer than 6 * 1000 in the part's duration units, so 6000
                // is refused and 6001 passes. The whole draft is sent along so it can be split
                // together with the part.
                if (presenter.getCurrentPart().duration <= 6 * 1000) {
                    ToastUtils.showShortToast(VideoClipActivity.this, "大于6s的视频才能分割");
                    return;
                }
                Intent intent = new Intent(VideoClipActivity.this, VideoClipDivideActivity.class);
                intent.putExtra("videoPart", presenter.getCurrentPart());
                intent.putExtra("draftData", presenter.getDraft());//传草稿,要把草稿也分割
                startActivityForResult(intent, 1005);
            } else if (id == R.id.btn_subtitle) {//添加字幕
                TalkingDataConstants.onEvent(context, "影片剪辑", "字幕按钮");
                Intent intent = new Intent(VideoClipActivity.this, VideoSubtitleMainActivity.class);
                intent.putExtra("setType", 0);
                // Subtitle, filter, voice-over, sticker, picture-in-picture and effect all receive
                // the first DidianDraftModel of the film's metadata, not the presenter's draft.
                // VideoSubtitleMainActivity serves several of these, told apart by the setType
                // extra.
                intent.putExtra("draftData", presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                startActivityForResult(intent, Constants.REQUSET_CODE_VIDEO_SUBTITLE);
            }else if(id == R.id.btn_music){//音乐
                TalkingDataConstants.onEvent(context, "影片剪辑", "音乐按钮");
                openMusic();
            }else if(id == R.id.btn_filter){//滤镜
                TalkingDataConstants.onEvent(context, "影片剪辑", "滤镜按钮");
                Intent intent = new Intent(VideoClipActivity.this, VideoFilterActivity.class);
                intent.putExtra("draftData", presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                startActivityForResult(intent, Constants.REQUSET_CODE_VIDEO_FILTER);
            }else if(id == R.id.btn_voice){//配音
                TalkingDataConstants.onEvent(context, "影片剪辑", "配音按钮");
                Intent intent = new Intent(VideoClipActivity.this, VideoSubtitleMainActivity.class);
                intent.putExtra("setType", 4);
                intent.putExtra("draftData", presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                startActivityForResult(intent, Constants.REQUSET_CODE_VIDEO_VOICEOVER);
            }else if(id == R.id.btn_sticker){//贴纸
                TalkingDataConstants.onEvent(context, "影片剪辑", "贴纸按钮");
                Intent intent = new Intent(VideoClipActivity.this, VideoSubtitleMainActivity.class);
                intent.putExtra("setType", 2);
                intent.putExtra("movie_id", presenter.getFilmVideo().getMovieId());
                intent.putExtra("draftData", presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                startActivityForResult(intent, Constants.REQUSET_CODE_VIDEO_STICKER);
            }else if(id==R.id.btn_pip_sticker){
                TalkingDataConstants.onEvent(context, "影片剪辑", "画中画按钮");
                Log.i("DidianModel", "VideoClipActivity data:" + presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                Intent intent = new Intent(VideoClipActivity.this, VideoSubtitleMainActivity.class);
                intent.putExtra("setType", 1);
                intent.putExtra("movie_id", presenter.getFilmVideo().getMovieId());
                intent.putExtra("draftData", presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                startActivityForResult(intent, Constants.REQUSET_CODE_VIDEO_PIP);
            }else if(id==R.id.btn_logo){
                TalkingDataConstants.onEvent(context, "影片剪辑", "LOGO按钮");
                openLogoEditor();
            }else if(id==R.id.btn_transition){//转场
                TalkingDataConstants.onEvent(context, "影片剪辑", "转场按钮");
                // Transitions need at least two videos in the first didian. With one or none, a
                // toast is shown and nothing is started.
                if (presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0).videos.size()<=1) {
                    //剪辑只有一个，不能做转场
                    ToastUtils.showShortToast(VideoClipActivity.this, "必须要有两个或以上视频才能做转场特效");
                    return;
                }
                Intent intent = new Intent(VideoClipActivity.this, VideoTransitionsActivity.class);
                // This editor receives the whole FilmVideoBiz and returns one. In
                // onActivityResult, the first didian of the returned film becomes the presenter's
                // draft.
                intent.putExtra("filmVideoBiz",presenter.getFilmVideo());
                startActivityForResult(intent,Constants.REQUSET_CODE_VIDEO_TRANSITIONS);
            }else if(id==R.id.btn_effect){//特效
                TalkingDataConstants.onEvent(context, "影片剪辑", "特效按钮");
                Intent intent = new Intent(VideoClipActivity.this, VideoSubtitleMainActivity.class);
                intent.putExtra("setType", 3);
                intent.putExtra("movieId",movieId);
                intent.putExtra("draftData",presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                startActivityForResult(intent,Constants.REQUSET_CODE_VIDEO_EFFECT);
            } else if (id == R.id.iv_array_left) {
                bottomScrollView.smoothScrollTo(0, 0);
            } else if (id == R.id.iv_array_right) {
                // Scrolls right to an x equal to the scroll view's own width.
                bottomScrollView.smoothScrollTo(bottomScrollView.getWidth(), 0);
            }
        }
    };

    //选择视频
    private void pickVideo(int requesetCode){
        // Insertion point for the picker: the presenter's current index for a left add (1001), one
        // past it for a right add (1002). For example, current index 2 gives base_index 2 or 3.
        int base_pos = presenter.getCurrentIndex();
        if(requesetCode==1002){
            //向右
            base_pos++;
        }
        Intent intent = new Intent(VideoClipActivity.this, VideoPickActivity.class);
        intent.putExtra("from", "OneMoviActivity");
        intent.putExtra("movie_id", movieId);
        intent.putExtra("backupModel", presenter.getDraft());
        intent.putExtra("base_index", base_pos);
        startActivityForResult(intent, requesetCode);
    }

    //打开视频裁剪
    private void startCrop(DidianDraftModel draft,int select_video_index){
        // Used by the crop button, and also automatically when an added clip pushes the draft over
        // the limit. The result returns under 1003 with the edited draft as draftData.
        TalkingDataConstants.onEvent(context, "影片剪辑", "裁剪按钮");
        Intent intent = new Intent(VideoClipActivity.this, VideoCropActivity.class);
        intent.putExtra("draftData", draft);
        intent.putExtra("selectIndex", select_video_index);
        startActivityForResult(intent, 1003);
    }

    //打开音乐设置
    private void openMusic(){
        Intent i = new Intent(this, MusicActivity.class);
        // Sends the presenter's current music settings; the result returns under
        // REQUSET_CODE_VIDEO_BG_MUSIC.
        i.putExtra("data", presenter.getMusic());
        startActivityForResult(i, Constants.REQUSET_CODE_VIDEO_BG_MUSIC);
    }

    //打开虚拟剧场
    private void startVirtualStudio(int requestCode,String direction){
        // Stored because the courseware recording result carries no side of its own, and
        // onActivityResult uses this value to insert left or right.
        this.addDirection=direction;

        if (isCourseware) {
            Intent intent = new Intent(this, VideoRecorderBeautyActivity.class);
            // The recording is written to a freshly generated name in the draft video folder. Its
            // result arrives with result code 1011 under REQUEST_CODE_COURSEWARE_RECORD.
            String mp4Path = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
            intent.putExtra("is_courseware", true);
            intent.putExtra("mp4Path", mp4Path);
            intent.putExtra("movie_id", movieId);
            startActivityForResult(intent,Constants.REQUEST_CODE_COURSEWARE_RECORD);
        }else{
            // The studio also receives the side, and its result returns under 1007 or 1008
            // depending on which arrow was used.
            Intent intent = new Intent(this, VideoVirtualStudioActivity.class);
            intent.putExtra("movie_id", movieId);
            intent.putExtra("filmVideoBiz",presenter.getFilmVideo());
            intent.putExtra("from", "VideoClipActivity");
            intent.putExtra("direction", direction);
            startActivityForResult(intent, requestCode);
        }
    }


    /**
     * fromUser is not checked, so programmatic setProgress calls from onProgress, selectClip and
     * setupDraft also seek the player and update the cursor label.
     */
    private SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            cursorTimeText.setText(TimeFormatter.formatShortTime((long) progress));
            videoPlayer.seekToPosition((long) progress);
            // While paused, the player view is made visible so the seeked frame shows instead of
            // the cover.
            if (!videoPlayer.isPlaying()) {
                videoPlayer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting a drag hides the selected clip's cover image. If playback is running it is
            // paused and remembered; otherwise the player enters seek mode, which
            // onStopTrackingTouch ends with stopSeek.
            coverViewList.get(selectedIndex).hideCoverImage();
            if (videoPlayer.isPlaying()) {
                resumeAfterSeek = true;
                videoPlayer.pausePlayback();
            } else {
                videoPlayer.startSeek();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (resumeAfterSeek) {
                // Clears the flag, then resumes playback from the bar's final position.
                resumeAfterSeek = !resumeAfterSeek;
                videoPlayer.startPlayback((long) seekBar.getProgress());
            } else {
                videoPlayer.stopSeek((long) seekBar.getProgress());
            }
        }
    };

    /**
     * Each change updates the label, the presenter's per-part volume and the player. The player
     * takes progress / 100f, so 50 gives 0.5f and 0 mutes.
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            VideoClipActivity.this.updateVolumeLabel(progress);
            presenter.setVolumePercent(progress);
            videoPlayer.setMp4Volume((float) progress / 100f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Set when a cover's play button is used. After that, onProgress stops forcing the player
     * visible; nothing in this class sets it back to false.
     */
    private boolean isCoverPlayRequested = false;

    private YyPlayer.PrepareListener prepareListener = new YyPlayer.PrepareListener() {
        @Override
        public void onPrepared3() {
            prepared = true;
        }
    };

    /**
     * Keeps the selected cover's play controls in step with playback: hidden when playback starts,
     * shown again when it stops or completes.
     */
    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            setCoverPlaying(false);
        }

        @Override
        public void onPlayStopped() {

            setCoverPlaying(true);
        }

        @Override
        public void onProgress(long position) {
            if (!isCoverPlayRequested) {
                videoPlayer.setVisibility(View.VISIBLE);
            }

            // The long position is turned into an int through its decimal string, so it must fit
            // in an int. Moving the bar here also triggers progressChangeListener.
            progressSeekBar.setProgress(Integer.valueOf(position + "").intValue());
            cursorTimeText.setText(TimeFormatter.formatShortTime(position));
        }

        @Override
        public void onPlayComplete() {
            // On completion the bar returns to 0 and the player is hidden, so the cover and its
            // controls show again.
            progressSeekBar.setProgress(0);
            videoPlayer.setVisibility(View.INVISIBLE);

            setCoverPlaying(true);
        }

    };

    /**
     * Called before initView, which relies on movieId and filmVideoBiz being set here. A film
     * carrying a courseware draft gets its own layout.
     */
    @Override
    public int getLayoutId() {
        //初始化相关参数
        movieId = getIntent().getStringExtra("movie_id");
        filmVideoBiz = (FilmVideoBiz) getIntent().getSerializableExtra("filmVideoBiz");

        if (filmVideoBiz == null) {
            //新建影片
            filmVideoBiz = new FilmVideoBiz(movieId);
        }

        // The courseware flag is decided once here, from whether the film has a courseware draft,
        // and never changes afterwards.
        if (filmVideoBiz != null && filmVideoBiz.getCoursewareDidianDraftModel()!=null) {
            isCourseware = true;
        }

        if (isCourseware) {
            return R.layout.om_activity_video_clip_courseware;
        } else {
            return R.layout.om_activity_video_clip;
        }
    }

    @Override
    public void initView() {
        // The draftData extra is the draft to edit; when it is missing, an empty draft is used.
        DidianDraftModel didianModel = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        if (didianModel == null) {
            didianModel = new DidianDraftModel();//没有拿到剪辑草稿，新建草稿
        }

        // A VideoModel under "data" becomes a new part, and its draft is appended to the film's
        // didian list. A draft already over the limit goes straight to crop at index 0, with the
        // result under 1003.
        VideoModel videoModel = (VideoModel) getIntent().getSerializableExtra("data");
        if (videoModel != null) {//需要新增剪辑
            //新建剪辑草稿
            VideoPartDraftModel partDraftModel = new VideoPartDraftModel(videoModel.getOriginalPath());
            partDraftModel.thumbnailUrl = videoModel.getLocalThumbnailPath();
            didianModel.videos.add(partDraftModel);
            filmVideoBiz.getMetadataDraftModel().didianList.add(didianModel);
            //超过10分钟提示剪辑
            if (didianModel.isOverLimitedDuration()) {
                startCrop(didianModel,0);
            }
        }

        // Views must be bound, and the presenter must hold the film and draft, before setupDraft,
        // because setupDraft reads presenter.getCurrentPart().
        initViews();
        presenter=new VideoClipPresenter(this);
        presenter.setFilmVideo(filmVideoBiz);
        presenter.setDraft(didianModel);
        setupDraft(didianModel);
    }

    private void initViews() {
        coverFlowViewPager = (CoverFlowViewPager) findViewById(R.id.cover);
        volumeButton = (TextView) findViewById(R.id.btn_set_vol);
        volumeView = (LinearLayout) findViewById(R.id.btn_set_vol_view);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar);
        volumeText = (TextView) findViewById(R.id.tv_volume);
        volumeIcon = (ImageView) findViewById(R.id.iv_view_volum);
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        cursorTimeText = (TextView) findViewById(R.id.tv_cursor);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_main);
        arrowLeft = (ImageView) findViewById(R.id.iv_array_left);
        arrowRight = (ImageView) findViewById(R.id.iv_array_right);
        bottomScrollView = (MyHorizontalScrollView) findViewById(R.id.hsv_bottom);
        mainCover = (ImageView) findViewById(R.id.main_cover);
        hideOrMoreText = (TextView) findViewById(R.id.tv_hide_or_more);
        moreOpLayout = (LinearLayout) findViewById(R.id.ll_more_op);
        buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        // The button container's original params are saved only when the layout has one.
        if (buttonContainer != null) {
            buttonContainerParams = (FrameLayout.LayoutParams) buttonContainer.getLayoutParams();
        }
    }


    /**
     * 草稿
     *
     * @param draftModel
     */
    public void setupDraft(DidianDraftModel draftModel) {
        // Single-part mode with the index passed to setDidianDraftModel makes the player load only
        // the selected part. The bar's range is that part's duration.
        videoPlayer.setIsPlaySingPart(true);
        videoPlayer.setDidianDraftModel(draftModel, selectedIndex, 1);
        int duration = presenter.getCurrentPart().duration;
        progressSeekBar.setMax(duration);
        progressSeekBar.setProgress(0);
        totalTimeText.setText(TimeFormatter.formatShortTime(duration));

        //重新调整大小
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            int mVideoWidth = ScreenUtils.dpToPx(this, 405.0F);
            int mVideoHeight = ScreenUtils.dpToPx(this, 218.0F);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
            lp.width = mVideoWidth;
            lp.height = mVideoHeight;
            lp.setMargins(0,ScreenUtils.dpToPx(this, -4.0F),0,0);
            videoPlayer.setLayoutParams(lp);
        }

        // A new cover view is inflated per video from its thumbnail each time a draft arrives, and
        // the previous CoverFlowModels are discarded.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        coverViewList.clear();
        for (int i = 0; i < draftModel.videos.size(); i++) {
            VideoPartDraftModel partDraftModel = draftModel.videos.get(i);
            View view = layoutInflater.inflate(R.layout.om_video_cover, null);
            CoverFlowModel coverFlowModel = new CoverFlowModel(view, partDraftModel.thumbnailUrl);
            coverViewList.add(coverFlowModel);
        }
        coverFlowViewPager.setViewList(coverViewList);

        // setupDraft runs again for every returned draft, so the page listener is attached only
        // when the pager has none yet.
        if (coverFlowViewPager.getListener() == null) {
            coverFlowViewPager.setOnPageSelectListener(new PageSelectListener() {
                @Override
                public void onPageSelected(int currPosition) {
                    Log.i("MainCover", "select position" + currPosition);
                    onPageScrolled();
                    selectClip(currPosition);
                    setMainCoverVisible(true);
                }

                @Override
                public void onScrollDragging(int selectPosition) {
                    LogUtil.d("mCover onStartTouchScroll :selectPosition:" + selectPosition);
                }

                @Override
                public void onPageScrolled() {
                    LogUtil.d("mCover stauts :onScroll mIsPrepared:" + prepared);
                    // Before the player is prepared, scrolling changes nothing.
                    if (!prepared) {
                        return;
                    }

                    if (videoPlayer.isPlaying()) {
                        videoPlayer.finishPlayback();
                    }
                    // selectedIndex still points at the clip being left, because selectClip runs
                    // after this, so that clip gets its cover image and play button back.
                    CoverFlowModel coverFlowModel = coverViewList.get(selectedIndex);
                    if (coverFlowModel != null) {
                        coverFlowModel.setControlsVisible(true);//播放按钮显示
                        coverFlowModel.showCoverImage();
                    }

                    setMainCoverVisible(false);

                    // Hiding the player also collapses the volume bar back to its button.
                    if (videoPlayer.getVisibility() != View.GONE) {//重载时候，这里需要隐藏
                        showVolumeBar(false);
                        videoPlayer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onScrollIdle(int selectecPosition) {
                    LogUtil.d("mCover stauts :onStopTouchScroll:selectecPosition:" + selectecPosition);
                }
            });
        }

        // Cover click handlers must be bound again because the cover views were just re-created.
        bindCoverListeners();

        //音量
        updateVolumeLabel(presenter.getVolumePercent());
        volumeSeekBar.setProgress(presenter.getVolumePercent());

        loadMainCover();
    }

    private void setCoverPlaying(boolean playing) {
        // Called with true when playback stops or completes, before preview and on pause, and with
        // false when playback starts.
        CoverFlowModel cover = coverViewList.get(selectedIndex);
        if (cover != null) {
            cover.setControlsVisible(playing);
        }
    }


    /**
     * 选中片段
     *
     * @param selection
     */
    private void selectClip(int selection) {
        // Reselecting the clip already in selectedIndex does nothing. Otherwise the presenter,
        // volume controls, progress range, player and total time move to the new part, and only
        // then is selectedIndex updated.
        if (selectedIndex == selection) {
            return;
        }
        presenter.selectPart(selection);
        updateVolumeLabel(presenter.getVolumePercent());
        volumeSeekBar.setProgress(presenter.getVolumePercent());

        progressSeekBar.setMax(presenter.getCurrentPart().duration);
        progressSeekBar.setProgress(0);
        videoPlayer.setDidianDraftModel(presenter.getDraft(), selection, 1);
        totalTimeText.setText(TimeFormatter.formatShortTime(presenter.getCurrentPart().duration));
        selectedIndex = selection;

        loadMainCover();
    }


    @Override
    public void onResume() {
        super.onResume();
    }




    @Override
    public void onDestroy() {
        // Listeners are detached and pending handler messages and runnables are removed before the
        // handler reference is dropped.
        volumeSeekBar.setOnSeekBarChangeListener(null);
        progressSeekBar.setOnSeekBarChangeListener(null);
        coverFlowViewPager.setOnPageSelectListener(null);
        coverFlowViewPager.releasePlayers();
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;

        progressChangeListener = null;
        volumeChangeListener = null;
        clickListener = null;
        playerListener = null;
        prepareListener = null;

        // EffectManager is released before super.onDestroy; the GIF, frame and multi-frame
        // managers are released after it.
        EffectManager.getInstance().release();
        super.onDestroy();

        GifDecoderManager.getInstance().release();
        VideoFrameManager.getInstance().clearBitmaps();
        MultiVideoFrameManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.e("VideoClipActivity onKeyDown=====");
        // Back opens the save or give-up dialog and consumes the key; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void bindCoverListeners() {
        // Binds three handlers to each cover. Tapping the card pauses playback once prepared, the
        // play button toggles playback, and the delete button removes the part. The loop index is
        // copied into a final so each handler keeps its own cover position.
        int len = coverViewList.size();
        for (int i = 0; i < len; i++) {
            coverViewList.get(i).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The nested if without braces pauses only when the player is prepared and
                    // currently playing.
                    if (prepared)
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pausePlayback();
                        }
                }
            });

            final int index = i;
            coverViewList.get(i).playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {//播放按钮
                    setMainCoverVisible(true);
                    // The main cover is already shown before this check, so a tap while rendering
                    // is not ready leaves the main cover visible and only shows a toast.
                    if (!videoPlayer.isRenderReady()) {
                        ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
                        return;
                    }

                    // The cover image is hidden before the index check. A tap on a cover that is
                    // not the presenter's current part therefore hides its image but starts
                    // nothing.
                    coverViewList.get(index).hideCoverImage();
                    int tempSelect = presenter.getCurrentIndex();
                    LogUtil.d("mCoverViewList======tempSelect:" + tempSelect + ";pos:" + index + " curPos:" + selectedIndex);
                    if (tempSelect != index) {
                        return;
                    }
                    LogUtil.d("mCoverViewList======onclick");
                    boolean isPlaying = videoPlayer.isPlaying();
                    // A running clip is finished; a stopped one starts from the progress bar's
                    // position, so playback resumes where the bar was left.
                    if (isPlaying) {
                        videoPlayer.finishPlayback();
                        Log.i("MainCover", "ivBtn stopPlay");
                    } else {
                        Log.i("VideoStart", "-->btnClick in activity ready to start curProgress:" + videoPlayer.getCurProgress() + " seekBarProgress:" + progressSeekBar.getProgress());
                        videoPlayer.startPlayback((long) progressSeekBar.getProgress());
                    }
                    isCoverPlayRequested = true;
                    videoPlayer.setVisibility(View.VISIBLE);
                }
            });

            coverViewList.get(i).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tempSelect = presenter.getCurrentIndex();
                    LogUtil.d("mCoverViewList======tempSelect:" + tempSelect + ";pos:" + index);
                    // Delete acts only on the presenter's current part and only while playback is
                    // stopped.
                    if ((tempSelect != index) || videoPlayer.isPlaying()) {
                        return;
                    }
                    // The last remaining part cannot be deleted.
                    if (presenter.getDraft().videos.size() == 1) {
                        ToastUtils.showShortToast(VideoClipActivity.this, "至少需要一个视频");
                        return;
                    }

                    TipsDialog dialog = new TipsDialog(VideoClipActivity.this, "温馨提示", "确认删除该视频", new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {
                            // On confirmation the selection moves one step left, clamped at 0,
                            // before the part at index is deleted. For example, deleting index 2
                            // selects 1, and deleting index 0 keeps 0.
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }
                            presenter.deletePart(index);
                            selectClip(selectedIndex);
                            selectCoverPosition(selectedIndex);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                }
            });
        }

        // All player, seek bar and button listeners are set again on every setupDraft; each setter
        // replaces the previous listener.
        videoPlayer.setOnYyPlayerListener(playerListener);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        videoPlayer.setOnYyPlayerPrepareListener(prepareListener);
        findViewById(R.id.btn_set_vol).setOnClickListener(clickListener);// 音量按钮
        findViewById(R.id.iv_view_volum).setOnClickListener(clickListener);// 音量按钮

        findViewById(R.id.iv_add_left).setOnClickListener(clickListener);//添加片段
        findViewById(R.id.iv_add_right).setOnClickListener(clickListener);//添加片段

        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.btn_crop).setOnClickListener(clickListener);// 剪辑按钮
        // The order button is made visible here, whatever its visibility is in the layout.
        findViewById(R.id.lly_order).setVisibility(View.VISIBLE);
        findViewById(R.id.lly_order).setOnClickListener(clickListener);// 排序按钮
        findViewById(R.id.btn_divide).setOnClickListener(clickListener);// 分割按钮
        findViewById(R.id.btn_rotate).setOnClickListener(clickListener);// 旋转按钮
        findViewById(R.id.btn_green_screen).setOnClickListener(clickListener);// 绿幕按钮
        findViewById(R.id.tv_done).setOnClickListener(clickListener);// 完成按钮
        findViewById(R.id.tv_preview).setOnClickListener(clickListener);// 预览按钮
        findViewById(R.id.btn_subtitle).setOnClickListener(clickListener);// 字幕按钮
        findViewById(R.id.btn_music).setOnClickListener(clickListener);// 音乐按钮
        findViewById(R.id.btn_filter).setOnClickListener(clickListener);// 滤镜按钮
        findViewById(R.id.btn_voice).setOnClickListener(clickListener);// 配音按钮
        findViewById(R.id.btn_sticker).setOnClickListener(clickListener);// 贴纸按钮
        findViewById(R.id.btn_transition).setOnClickListener(clickListener);// 转场按钮
        findViewById(R.id.btn_effect).setOnClickListener(clickListener);// 特效按钮
        findViewById(R.id.btn_pip_sticker).setOnClickListener(clickListener);// 画中画按钮
        findViewById(R.id.btn_logo).setOnClickListener(clickListener);
        if (arrowLeft != null) {
            arrowLeft.setOnClickListener(clickListener);
        }
        if (arrowRight != null) {
            arrowRight.setOnClickListener(clickListener);
        }
        if (hideOrMoreText != null) {
            hideOrMoreText.setOnClickListener(clickListener);
        }
        // 设置触摸监听
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        bottomScrollView.setScrollViewListener(new HorizontalScrollListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Arrows are only managed when both exist in the layout.
                if (arrowLeft == null || arrowRight == null) {
                    return;
                }
                int scrollWidth = scrollView.getScrollX();
                int scrollViewWidth = scrollView.getWidth();
                // The left arrow shows once scrolled past 14 dp. The right arrow hides when width
                // minus scrollX is at most 110 dp. For example, at density 3 with a 1080 px width
                // and scrollX 800, 280 px is at most 330 px, so it hides.
                if (scrollWidth > ScreenUtils.dpToPx(VideoClipActivity.this, 14.0F)) {
                    arrowLeft.setVisibility(View.VISIBLE);
                } else {
                    arrowLeft.setVisibility(View.INVISIBLE);
                }
                if (scrollViewWidth - scrollWidth <= ScreenUtils.dpToPx(VideoClipActivity.this, 110.0F)) {
                    arrowRight.setVisibility(View.INVISIBLE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 刷新封面数据
     */
    public void refreshCoverImages() {
        // Reloads all covers from their paths so rewritten thumbnails appear.
        for (CoverFlowModel cover : coverViewList) {
            ImageLoader.loadImage(this, cover.coverPath, cover.coverImage, 4, false);
        }
    }

    /**
     * 刷新主封面
     */
    private void loadMainCover() {
        // The main cover shows the selected clip's thumbnail.
        CoverFlowModel cover = coverViewList.get(selectedIndex);
        if (cover != null) {
            ImageLoader.loadImage(this, cover.coverPath, mainCover, 4, false);
        }
    }


    private void setMainCoverVisible(boolean visible) {
        mainCover.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showVolumeBar(boolean showVolumeBar) {
        // The volume bar and the volume button with its ll_set_vol row swap visibility.
        if (showVolumeBar) {
            volumeButton.setVisibility(View.GONE);
            findViewById(R.id.ll_set_vol).setVisibility(View.GONE);
            volumeView.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_set_vol).setVisibility(View.VISIBLE);
            volumeView.setVisibility(View.GONE);
        }
    }

    // 更新音量条上的音量字
    private void updateVolumeLabel(int volumeValue) {
        // The label shows the percent. Zero switches both the button drawable and the icon to
        // their silent images, and any other value switches them back.
        volumeText.setText("音量 " + volumeValue + "%");
        if (volumeValue == 0) {
            Drawable d = getResources().getDrawable(R.drawable.om_btn_video_clip_no_vol);
            volumeButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            volumeIcon.setBackgroundResource(R.mipmap.om_btn_vol_silent);

        } else {
            Drawable d = getResources().getDrawable(R.drawable.om_btn_video_clip_vol);
            volumeButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            volumeIcon.setBackgroundResource(R.mipmap.om_btn_vol_no_silent);
        }
    }


    //定位到指定位置，对应的cover
    private void selectCoverPosition(int position) {
        // Moves the pager to the given clip so it matches selectedIndex.
        coverFlowViewPager.setSelected(position);
    }

    @Override
    public void onDraftChanged(DidianDraftModel draftModel) {
        // Every returned draft rebuilds covers, player, progress and volume from scratch.
        setupDraft(draftModel);
    }


    private void openVideoInfo() {
        // Refused while over the limit. Otherwise the info screen gets the current film, and a
        // from_vs flag on the launching intent is forwarded and changes which event is logged. Its
        // result returns under REQUSET_CODE_VIDEO_INFO and leads to saveMovie.
        if (presenter.getDraft().isOverLimitedDuration()) {
            ToastUtils.showShortToast(VideoClipActivity.this, "视频时长超过10分钟，请裁剪");
            return;
        }

        Intent intent = new Intent(VideoClipActivity.this, VideoInfoActivity.class);//视频信息页面
        if (getIntent().getBooleanExtra("from_vs", false)) {
            intent.putExtra("from_vs", true);
            TalkingDataConstants.onEvent(context, "虚拟演播", "右上角保存按钮");
        } else {
            TalkingDataConstants.onEvent(context, "影片剪辑", "右上角保存按钮");
        }
        intent.putExtra("filmVideoBiz", presenter.getFilmVideo());
        startActivityForResult(intent, Constants.REQUSET_CODE_VIDEO_INFO);
    }

    private void showExitDialog() {
        // Save continues to the info screen; give up releases the player and finishes without
        // saving; cancel only closes the dialog.
        new SaveMovieDialogNew(this, new SaveMovieDialogNew.OnViewClickListner() {
            @Override
            public void onSave() {
                openVideoInfo();
            }

            @Override
            public void onGiveup() {
                videoPlayer.release();
                finish();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }


    private void addLeftClip(Intent data) {
        // Wraps the single VideoModel from "data" in a list and inserts it on the left of the
        // presenter's current index. selectedIndex is left unchanged, the draft's times are
        // updated before the rebuild, and an over-limit draft goes to crop at that index.
        List<VideoModel> listVideoModel=new ArrayList<>();
        listVideoModel.add((VideoModel) data.getSerializableExtra("data"));
        DidianDraftModel didianDraftModel=presenter.addVideos(listVideoModel, IVideoClipPresenter.AddDirection.left, presenter.getCurrentIndex());
        presenter.selectPart(selectedIndex);
        didianDraftModel.updateTimeWhenAdd(selectedIndex,presenter.buildVideoParts(listVideoModel));
        onDraftChanged(didianDraftModel);
        selectCoverPosition(selectedIndex);

        if(didianDraftModel.isOverLimitedDuration()){
            //提醒剪辑
            startCrop(didianDraftModel,selectedIndex);
        }
    }

    /**
     * Inserts on the right and moves selectedIndex one step, for example from 1 to 2, so the clip
     * after the previous one is selected. Here the times are updated after onDraftChanged rebuilds
     * the screen.
     */
    private void addRightClip(Intent data){
        List<VideoModel> listVideoModel=new ArrayList<>();
        listVideoModel.add((VideoModel) data.getSerializableExtra("data"));
        DidianDraftModel didianDraftModel=presenter.addVideos(listVideoModel, IVideoClipPresenter.AddDirection.right, presenter.getCurrentIndex());
        selectedIndex++;//自动选中插入的视频
        presenter.selectPart(selectedIndex);
        onDraftChanged(didianDraftModel);
        didianDraftModel.updateTimeWhenAdd(selectedIndex, presenter.buildVideoParts(listVideoModel));
        selectCoverPosition(selectedIndex);

        if(didianDraftModel.isOverLimitedDuration()){
            //提醒剪辑
            startCrop(didianDraftModel,selectedIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("VideoClipActivity onActivityResult==================");
        super.onActivityResult(requestCode, resultCode, data);
        FilmVideoBiz filmVideoBizTemp = presenter.getFilmVideo();

        DidianDraftModel draftModel = null;
        // An editor canceled with a draft under "data" restores that draft and ends the handling
        // here, whatever the request code.
        if (resultCode == RESULT_CANCELED && data != null) {
            draftModel = (DidianDraftModel) data.getSerializableExtra("data");
            if (draftModel != null) {
                onDraftChanged(draftModel);
                return;
            }
        }

        // A courseware recording reports result code 1011 rather than RESULT_OK. The side comes
        // from addDirection, which startVirtualStudio stored.
        if(Constants.REQUEST_CODE_COURSEWARE_RECORD == requestCode && resultCode == 1011){
            //课件添加视频，将录像好的视频插入片段
            if (addDirection.equalsIgnoreCase("left")) {
                addLeftClip(data);
            } else {
                addRightClip(data);
            }
        }else if (1001 == requestCode && resultCode == RESULT_OK) {//左边添加片段
            // The picker returns a complete draft under "didian", which replaces the film's whole
            // didian list. The logo list is synced and copied from the first entry before the
            // presenter takes the draft.
            draftModel = (DidianDraftModel) data.getSerializableExtra("didian");
            presenter.getFilmVideo().getMetadataDraftModel().didianList.clear();
            presenter.getFilmVideo().getMetadataDraftModel().didianList.add(draftModel);
            syncDidianList();
            draftModel = copyLogoFrom(draftModel);
            presenter.setDraft(draftModel);
            presenter.selectPart(selectedIndex);
            onDraftChanged(draftModel);
            selectCoverPosition(selectedIndex);
            LogUtil.e("onActivityResult==================REQUEST_CODE_LEFT_ADD " + " mCurSelection:" + selectedIndex);
        } else if (1002 == requestCode && resultCode == RESULT_OK) {//右边添加片段
            draftModel = (DidianDraftModel) data.getSerializableExtra("didian");
            presenter.getFilmVideo().getMetadataDraftModel().didianList.clear();
            presenter.getFilmVideo().getMetadataDraftModel().didianList.add(draftModel);
            syncDidianList();
            draftModel = copyLogoFrom(draftModel);
            presenter.setDraft(draftModel);
            // A right add advances the selection one step so the inserted clip is selected.
            selectedIndex++;//自动选中插入的视频
            presenter.selectPart(selectedIndex);
            onDraftChanged(draftModel);
            selectCoverPosition(selectedIndex);
            LogUtil.e("onActivityResult==================REQUEST_CODE_RIGHT_ADD");
        }else if(1009 == requestCode && resultCode == RESULT_OK){//左边->转场
            // Transition videos come back as a list and are inserted beside the current part
            // exactly like single-clip adds, with the same left and right selection rules.
            List<VideoModel> listVideoModel= (List<VideoModel>) data.getSerializableExtra("data");
            DidianDraftModel didianDraftModel=presenter.addVideos(listVideoModel, IVideoClipPresenter.AddDirection.left, presenter.getCurrentIndex());
            presenter.selectPart(selectedIndex);
            didianDraftModel.updateTimeWhenAdd(selectedIndex,presenter.buildVideoParts(listVideoModel));
            onDraftChanged(didianDraftModel);
            selectCoverPosition(selectedIndex);
            LogUtil.e("onActivityResult==================REQUEST_CODE_LEFT_ADD_TRANSITION" + ":mCurSelection:" + selectedIndex);
        }else if (1010 == requestCode && resultCode == RESULT_OK) {//右边->转场
            List<VideoModel> listVideoModel= (List<VideoModel>) data.getSerializableExtra("data");
            DidianDraftModel didianDraftModel=presenter.addVideos(listVideoModel, IVideoClipPresenter.AddDirection.right, presenter.getCurrentIndex());
            selectedIndex++;//自动选中插入的视频
            presenter.selectPart(selectedIndex);
            onDraftChanged(didianDraftModel);
            didianDraftModel.updateTimeWhenAdd(selectedIndex,presenter.buildVideoParts(listVideoModel));
            selectCoverPosition(selectedIndex);
            LogUtil.e("onActivityResult==================REQUEST_CODE_RIGHT_ADD_TRANSITION" + ":mCurSelection:" + selectedIndex);
        } else if (1003 == requestCode && resultCode == RESULT_OK) {//裁剪
            // Crop, order and divide replace the presenter's draft. Divide returns it under "data"
            // instead of "draftData", and order does not reposition the pager.
            draftModel = (DidianDraftModel) data.getSerializableExtra("draftData");
            presenter.setDraft(draftModel);
            onDraftChanged(draftModel);
            selectCoverPosition(selectedIndex);
            presenter.selectPart(selectedIndex);
        } else if (1004 == requestCode && resultCode == RESULT_OK) {//排序
            draftModel = (DidianDraftModel) data.getSerializableExtra("draftData");
            presenter.setDraft(draftModel);
            onDraftChanged(draftModel);
            presenter.selectPart(selectedIndex);
        } else if (1005 == requestCode && resultCode == RESULT_OK) {//分割
            draftModel = (DidianDraftModel) data.getSerializableExtra("data");
            presenter.setDraft(draftModel);
            onDraftChanged(draftModel);
            selectCoverPosition(selectedIndex);
            presenter.selectPart(selectedIndex);
        } else if (1006 == requestCode && resultCode == RESULT_OK) {//绿幕
            // Green screen keeps the draft but resets the player's viewport and rotation, and the
            // current part's rotation, to 0 before rebuilding.
            videoPlayer.recalcViewport();
            videoPlayer.setRenderRotation(0);
            presenter.getCurrentPart().rotation = 0;
            onDraftChanged(presenter.getDraft());
            selectCoverPosition(selectedIndex);
            presenter.selectPart(selectedIndex);
        } else if (Constants.REQUSET_CODE_VIDEO_INFO == requestCode && resultCode == RESULT_OK) {//保存影片信息并且保存到本地
            // The info screen returns the updated film, which replaces the presenter's film before
            // it is saved.
            FilmVideoBiz returnModel = (FilmVideoBiz) data.getSerializableExtra("data");

            presenter.setFilmVideo(returnModel);
            saveMovie();
        } else if (1007 == requestCode && resultCode == RESULT_OK) {//左添，演播厅
            addLeftClip(data);
        } else if (1008 == requestCode && resultCode == RESULT_OK) {//右添，演播
            addRightClip(data);
        } else if(Constants.REQUSET_CODE_VIDEO_SUBTITLE==requestCode && resultCode==RESULT_OK){//字幕编辑返回结果
            // The subtitle draft is saved into the film metadata and becomes the presenter's
            // draft. The selection returns to the first clip, and the player's video id is reset
            // before the rebuild.
            draftModel=(DidianDraftModel) data.getSerializableExtra("data");
            presenter.getFilmVideo().getMetadataDraftModel().saveDidianDraftModel(draftModel);
            presenter.setDraft(draftModel);
            selectedIndex=0;
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(draftModel);
            selectCoverPosition(selectedIndex);
        } else if (Constants.REQUSET_CODE_VIDEO_BG_MUSIC == requestCode && resultCode == RESULT_OK) {//声音
            TalkingDataConstants.onEvent(context, "影片剪辑", "音乐页面右上角下一步按钮");
            // 音乐设置(音乐列表，原片音量，背景音量)
            MusicDraftModel musicVolumeDraftModel = (MusicDraftModel) data.getSerializableExtra("data");

            presenter.setMusic(musicVolumeDraftModel);

            // New music marks the first didian as not exported and clears its generated video URL.
            // The selection returns to 0 and the screen is rebuilt from that didian.
            filmVideoBizTemp.getMetadataDraftModel().didianList.get(0).hasExportVideo=false;
            filmVideoBizTemp.getMetadataDraftModel().didianList.get(0).generateVideoUrl="";
            selectedIndex=0;
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(filmVideoBizTemp.getMetadataDraftModel().didianList.get(0));
            selectCoverPosition(selectedIndex);
        }else if(Constants.REQUSET_CODE_VIDEO_FILTER == requestCode && resultCode == RESULT_OK){//滤镜
            // Filter, voice-over, sticker, picture-in-picture, logo and effect all follow one
            // pattern. The result is saved into the film metadata, the returned draft becomes the
            // presenter's draft with the selection kept, the player's video id is reset and the
            // screen is rebuilt.
            draftModel = (DidianDraftModel) data.getSerializableExtra("data");
            filmVideoBizTemp.getMetadataDraftModel().saveDidianDraftModel(draftModel);
            presenter.setDraft(draftModel);
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(draftModel);
            selectCoverPosition(selectedIndex);
        }else if(Constants.REQUSET_CODE_VIDEO_VOICEOVER==requestCode && resultCode==RESULT_OK){//配音，保存录音
            DidianDraftModel didianDraftModel=(DidianDraftModel) data.getSerializableExtra("data");
            // Voice-over differs: only the voice-over is saved by didian id, and the draft
            // returned by saveVoiceOver, not the editor's, becomes the presenter's draft.
            DidianDraftModel savedDraft=filmVideoBizTemp.getMetadataDraftModel().saveVoiceOver(didianDraftModel.didianID,didianDraftModel.voiceOver);
            presenter.setDraft(savedDraft);
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(savedDraft);
            selectCoverPosition(selectedIndex);
        }
        else if(requestCode==Constants.REQUSET_CODE_VIDEO_STICKER && resultCode==RESULT_OK){//贴纸确定了
            DidianDraftModel didianDraftModel=(DidianDraftModel) data.getSerializableExtra("data");
            filmVideoBizTemp.getMetadataDraftModel().saveDidianStickers(didianDraftModel.didianID,didianDraftModel.sticker);
            presenter.setDraft(didianDraftModel);
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(didianDraftModel);
            selectCoverPosition(selectedIndex);
        } else if(requestCode==Constants.REQUSET_CODE_VIDEO_PIP && resultCode==RESULT_OK){//画中画
            DidianDraftModel didianDraftModel=(DidianDraftModel) data.getSerializableExtra("data");
            filmVideoBizTemp.getMetadataDraftModel().saveDidianPipStickers(didianDraftModel.didianID,didianDraftModel.pipSticker);
            presenter.setDraft(didianDraftModel);
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(didianDraftModel);
            selectCoverPosition(selectedIndex);
        }
        else if(requestCode == Constants.REQUSET_CODE_VIDEO_LOGO && resultCode==RESULT_OK){//LOGO
            //更新LOGO
            DidianDraftModel didianModel = (DidianDraftModel) data.getSerializableExtra("data");
            presenter.getFilmVideo().getMetadataDraftModel().saveDidianLogoStickers(didianModel);
            presenter.setDraft(didianModel);
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(didianModel);
            selectCoverPosition(selectedIndex);
        }
        else if(requestCode == Constants.REQUSET_CODE_VIDEO_TRANSITIONS && resultCode==RESULT_OK){//转场
                // The returned film's first didian becomes the presenter's draft, with the
                // selection kept.
                FilmVideoBiz v=(FilmVideoBiz)data.getSerializableExtra("data");
                DidianDraftModel dm=v.getMetadataDraftModel().didianList.get(0);
                presenter.setDraft(dm);
                presenter.selectPart(selectedIndex);
                videoPlayer.resetVideoId();
                onDraftChanged(dm);
                selectCoverPosition(selectedIndex);
        }
        else if(Constants.REQUSET_CODE_VIDEO_EFFECT==requestCode && resultCode==RESULT_OK){//video特效选择
            DidianDraftModel draftModelTemp=(DidianDraftModel)data.getSerializableExtra("data");
            filmVideoBizTemp.getMetadataDraftModel().saveDidianEffect(draftModelTemp.didianID,draftModelTemp.effects);
            presenter.setDraft(draftModelTemp);
            presenter.selectPart(selectedIndex);
            videoPlayer.resetVideoId();
            onDraftChanged(draftModelTemp);
            selectCoverPosition(selectedIndex);
        }
    }

    /**
     * Takes the logo list of the first didian and assigns that same list object to every didian,
     * so afterwards they all share one list. An empty didian list leaves everything unchanged.
     */
    private void syncDidianList(){
        //以第一个为准
        List<VideoLogoDraftModel> videoLogoDraftModels=new ArrayList<VideoLogoDraftModel>();
        boolean found=false;
        Iterator<DidianDraftModel> it=presenter.getFilmVideo().getMetadataDraftModel().didianList.iterator();
        while(it.hasNext()){
            DidianDraftModel dd=it.next();
            dd.logo.size();
            videoLogoDraftModels=dd.logo;
            found=true;
            break;
        }

        if(found){
            for(int i=0;i<presenter.getFilmVideo().getMetadataDraftModel().didianList.size();i++){
                //赋值
                presenter.getFilmVideo().getMetadataDraftModel().didianList.get(i).logo = videoLogoDraftModels;
            }
        }
    }

    /**
     * Gives the passed draft the logo list of the film's first didian, the same object rather than
     * a copy, and returns it. With no didians the draft is returned unchanged.
     */
    private DidianDraftModel copyLogoFrom(DidianDraftModel didianDraftModel){
        Iterator<DidianDraftModel> it=presenter.getFilmVideo().getMetadataDraftModel().didianList.iterator();
        while(it.hasNext()){
            DidianDraftModel dd=it.next();
            List<VideoLogoDraftModel> videoLogoDraftModels=dd.logo;
            didianDraftModel.logo = dd.logo;
            break;
        }
        return didianDraftModel;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the activity shows the selected cover's play controls again.
        setCoverPlaying(true);
    }


    private void saveMovie() {
        // On a background task, writes the draft to the SD card and builds a movie row with the
        // metadata's name and creation time, an upload count of 0 and type mp4. It updates the row
        // matching movie_id if one exists, otherwise inserts it.
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                FilmVideoBiz filmVideoBizTemp = presenter.getFilmVideo();
                presenter.getFilmVideo().storeDraftDataToSdCard();

                MovieModel movie = new MovieModel();
                movie.setMovieId(movieId);// 作品ID
                movie.setMovieName(filmVideoBizTemp.getMetadataDraftModel().movieName);//草稿名字
                movie.setCreateTime(filmVideoBizTemp.getMetadataDraftModel().createTime);//草稿创建时间
                movie.setUploadCount(0);
                movie.setType("mp4");

                MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();

                Map<String, Object> cond = new HashMap<String, Object>();
                cond.put("movie_id", movieId);
                if (movieDao.hasRecord(cond)) {//更新， movie
                    LocalDataManager.getInstance().getMovieDao().update(movie, cond);
                } else {
                    LocalDataManager.getInstance().getMovieDao().insert(movie);//插入一条数据
                }
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                // The loading dialog shows before the task starts and closes on both success and
                // error.
                LoadingDialogManager.getInstance().show(VideoClipActivity.this, "保存中");
            }

            @Override
            public void onDone(Object o) {
                LoadingDialogManager.getInstance().dismiss();
                // 保存成功
                OneMoviSDK.newInstance().setting.getOnFinishMoviSaveListener().onFinishMoviSave(VideoClipActivity.this);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showShortToast(VideoClipActivity.this, "保存失败");
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * 截屏后打开Logo编辑
     */
    private void openLogoEditor(){
        // The old icon file is removed first. The player is set with setIsBpCover(false) for the
        // screenshot and back to true in the callback. The logo editor opens even when no bitmap
        // came back, so shotPath may then point to no file.
        final String iconPath= FilePathManager.getMoviIconPath(presenter.getFilmVideo().getMovieId());
        if(new File(iconPath).exists()){
            //删除
            FileUtils.deleteFile(iconPath);
        }
        videoPlayer.setIsBpCover(false);//截图
        videoPlayer.takeScreenshot(new YyPlayer.ScreenshotCallback() {
            @Override
            public void onShot(Bitmap bmp) {
                videoPlayer.setIsBpCover(true);
                if(bmp!=null){
                    //保存
                    PictureUtil.saveBitmap(iconPath,bmp);
                }
                Intent intent = new Intent(VideoClipActivity.this, LogoEditActivity.class);
                intent.putExtra("draftData", presenter.getFilmVideo().getMetadataDraftModel().didianList.get(0));
                intent.putExtra("shotPath",iconPath);
                startActivityForResult(intent, Constants.REQUSET_CODE_VIDEO_LOGO);
            }
        });
    }
}
