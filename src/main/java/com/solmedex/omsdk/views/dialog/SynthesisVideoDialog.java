/*
 * Shows a full-window progress dialog that runs one of several export jobs and reports how it
 * ended. The jobs are multi-clip video, green-screen video, audiobook audio, audiobook video and
 * album video. Each start method registers a listener on a shared singleton manager. That listener
 * turns progress, success and failure into handler messages with what codes 1, 2 and 3, and the
 * handler updates the progress text, calls SynthesisVideoCallBack and dismisses the dialog. The
 * cancel button cancels every manager this dialog has started and shows a blocking loading dialog
 * until a cancel callback closes everything. Layout setters must be called before the first show,
 * and the dialog must be shown before any start method runs, because they need the views.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.DailySentence;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.AlbumExportManager;
import com.solmedex.omsdk.utils.AudiobookExportManager;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.FmExportManager;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoExportManager;
import com.solmedex.omsdk.utils.VideoGreenScreenManager;
import com.jallefen.JallefenManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SynthesisVideoDialog extends Dialog {
    /**
     * These views are bound in onCreate; the handler and some start methods dereference them, so
     * the dialog must be created before any result arrives.
     */
    TextView tvProgress;
    ImageView mSimpleDraweeView;
    TextView tvContent;
    TextView tvFrom;
    Button btnCancel;
    /**
     * Non-null only between showCancelDialog and dismissCancelDialog.
     */
    private MDLoadingDialog mMDLoadingDialog;

    protected PowerManager powerManager = null;
    /**
     * Created in onCreate, acquired in onStart and released in onStop, so the screen stays on only
     * while the dialog is started.
     */
    protected  PowerManager.WakeLock wakeLock = null;

    /**
     * Each manager field is assigned only by its own start method, and the cancel button skips
     * null fields, so only jobs started from this dialog are cancelled.
     */
    private VideoExportManager mVideoExportManager;
    private VideoGreenScreenManager mVideoGreenScreenManager;
    private FilmVideoBiz mFilmVideoBiz;
    private SynthesisVideoCallBack mSynthesisVideoCallBack;

    private AudiobookExportManager mAudiobookExportManager;
    private FmExportManager mFmExportManager;
    private AlbumExportManager mAlbumExportManager;

    /**
     * Read only in onCreate, so a change has an effect only if it is made before the dialog is
     * first shown.
     */
    private boolean mIsFullScreen = false;
    private boolean mLandscape = false;

    public void setLandscape(boolean landscape) {
        this.mLandscape = landscape;
    }

    public void setFullScreen(boolean fullScreen) {
        this.mIsFullScreen = fullScreen;
    }

    /**
     * Results reach this callback through the handler. onFailed always receives 100 here.
     * onSuccess receives "" for the multi-clip and green-screen exports, and the output path for
     * the other exports.
     */
    public interface SynthesisVideoCallBack {
        void onSuccess(String outMp4Path);

        void onFailed(int code);

        void onCancel();
    }

    public SynthesisVideoDialog(Context context) {
        super(context);
    }

    /**
     * Shared cancel completion: it closes the cancelling dialog, notifies the caller, then
     * dismisses. It is passed to each manager's cancel and is also invoked by the audiobook
     * listener's onCancelCompleted.
     */
    private JallefenManager.OnCancelVideoCombineCallback mOnCancelVideoCombineCallback = new JallefenManager.OnCancelVideoCombineCallback() {
        @Override
        public void onCanceled() {
            dismissCancelDialog();
            if (mSynthesisVideoCallBack != null) {
                mSynthesisVideoCallBack.onCancel();
            }
            dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsFullScreen) {
            // requestWindowFeature must come before setContentView; Android throws if a feature is
            // requested after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if(mLandscape){
            // 横向布局
            setContentView(R.layout.om_dialog_synthesis_video_land);
        }else {
            setContentView(R.layout.om_dialog_synthesis_video);
        }

        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while held; the app needs the
        // WAKE_LOCK permission for this call.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock");

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        mSimpleDraweeView = (ImageView) findViewById(R.id.imgv_cover);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvFrom= (TextView) findViewById(R.id.tv_from);

        // Applied after setContentView so the dialog window stretches over the whole screen
        // instead of wrapping its layout.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);

        initView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Detaches the green-screen listener and drops queued handler messages, so no late progress or
     * result reaches the UI. startSynthesisGreenScreen must have run first, since
     * mVideoGreenScreenManager is dereferenced without a check.
     */
    public void reset() {
        mVideoGreenScreenManager.setOnVideoExportListener(null);
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Returns draftModel.hasExportVideo; draftModel must be non-null.
     */
    public boolean hasSynthesis(DidianDraftModel draftModel) {
        if (draftModel.hasExportVideo) return true;
        else
            return false;
    }

    /**
     * The bitmap, URLs, sizes and the two float parameters are passed unchanged to the singleton's
     * start. tv_tips is looked up live, so the dialog must already be created.
     */
    public void startSynthesisGreenScreen(final Bitmap keyColor, String videoUrl, String photoUrl, int withLCD, int heightLcd, float tempSimilarity, float tempSmoothness) {
        ((TextView) findViewById(R.id.tv_tips)).setText("绿幕视频合成中，请耐心等待哦！");
        mVideoGreenScreenManager = VideoGreenScreenManager.getInstance();
        mVideoGreenScreenManager.setOnVideoExportListener(new VideoGreenScreenManager.OnVideoExportListener() {
            @Override
            public void onDone(boolean ok) {
                if (ok) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "";
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void handle(String progress) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = progress;
                mHandler.sendMessage(msg);
            }
        });
        mVideoGreenScreenManager.start(keyColor, videoUrl, photoUrl, withLCD, heightLcd, tempSimilarity,tempSmoothness);
    }

    /**
     * Clears the listeners on four singleton managers so they stop holding this dialog once it
     * leaves the window. The audiobook listener is passed per call to outputMp3, so it is not
     * cleared here.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VideoExportManager.getInstance().setOnVideoExportListener(null);
        VideoGreenScreenManager.getInstance().setOnVideoExportListener(null);
        FmExportManager.getInstance().setFmExportManagerListener(null);
        AlbumExportManager.getInstance().setAlbumExportManagerListener(null);
    }

    /**
     * Stores filmVideoBiz first, so the success case can persist the draft. With a null or empty
     * list the method returns without exporting and without any callback, and the dialog stays up.
     */
    public void startSynthesis(FilmVideoBiz filmVideoBiz, List<DidianDraftModel> didianDraftModels) {
        mFilmVideoBiz = filmVideoBiz;
        if (didianDraftModels == null || didianDraftModels.size() == 0) {
            return;
        }
        mVideoExportManager = VideoExportManager.getInstance();
        // The manager is a singleton, so tasks left over from an earlier export are dropped before
        // this run's drafts are queued in list order.
        mVideoExportManager.clearTask();
        for (DidianDraftModel tmp : didianDraftModels) {
            mVideoExportManager.pushTask(tmp);
        }
        mVideoExportManager.setOnVideoExportListener(new VideoExportManager.OnVideoExportListener() {
            @Override
            public void onDone(boolean ok) {
                if (ok) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "";
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void handle(String progress) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = progress;
                mHandler.sendMessage(msg);
            }
        });
        String name = mFilmVideoBiz.getMetadataDraftModel().movieName;
        // For example, movieName "trip" gives sVideoPath + "/trip.mp4"; a movieName containing a
        // separator would point into a subfolder.
        String strMp4 = FilePathManager.sVideoPath + File.separator + name + ".mp4";
        File mp4 = new File(strMp4);
        // A previous export with the same name is deleted so the new one is written fresh; the
        // result of delete is not checked.
        if (mp4.exists()) {
            mp4.delete();
        }
        mVideoExportManager.setOutVideoUrl(strMp4);
        mVideoExportManager.export();
    }

    /**
     * The listener goes straight to outputMp3, and success reports outVideoUrl as the result path.
     * Cancel completion is routed to the shared cancel callback, because
     * AudiobookExportManager.cancel takes none.
     */
    public void startSynthesisFm2Mp3(final FilmVideoBiz filmVideoBiz, final String outVideoUrl) {
        ((TextView) findViewById(R.id.tv_tips)).setText("音频合成中，请耐心等待哦！");
        mAudiobookExportManager = AudiobookExportManager.getInstance();
        mAudiobookExportManager.outputMp3(filmVideoBiz,
                outVideoUrl,
                new AudiobookExportManager.AudiobookExportManagerListener() {
                    @Override
                    public void onDone(boolean ok) {
                        Message msg = new Message();
                        if (ok) {
                            msg.what = 2;
                            msg.obj = outVideoUrl;
                        } else {
                            msg.what = 3;
                        }
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onCancelCompleted() {
                        mOnCancelVideoCombineCallback.onCanceled();
                    }

                    @Override
                    public void onProgress(String progress) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = progress;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * The export runs on a new thread, while listener events go through mHandler so the views are
     * touched only on the handler's thread. Success reports the videoPath that the manager
     * returns.
     */
    public void startSynthesisFm(final FilmVideoBiz filmVideoBiz, final String outVideoUrl) {
        ((TextView) findViewById(R.id.tv_tips)).setText("有声读物视频合成中，请耐心等待哦！");
        mFmExportManager = FmExportManager.getInstance();
        mFmExportManager.setFmExportManagerListener(new FmExportManager.FmExportManagerListener() {
            @Override
            public void onExportOk(String videoPath, boolean ok) {
                Message msg = new Message();
                if (ok) {
                    msg.what = 2;
                    msg.obj = videoPath;
                } else {
                    msg.what = 3;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCancelOk() {
            }

            @Override
            public void onProgress(String progress) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = progress;
                mHandler.sendMessage(msg);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                mFmExportManager.export(filmVideoBiz, outVideoUrl);
            }
        }).start();
    }

    /**
     * The output file is derived from movieName exactly as in startSynthesis, and any old file
     * with that name is deleted before export.
     */
    public void startSynthesisAlbum(final FilmVideoBiz filmVideoBiz, final String outVideoUrl) {
        mAlbumExportManager = AlbumExportManager.getInstance();
        mAlbumExportManager.setAlbumExportManagerListener(new AlbumExportManager.AlbumExportManagerListener() {
            @Override
            public void onExportOk(String videoPath, boolean ok) {
                Message msg = new Message();
                if (ok) {
                    msg.what = 2;
                    msg.obj = videoPath;
                } else {
                    msg.what = 3;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCancelOk() {
            }

            @Override
            public void onProgress(String progress) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = progress;
                mHandler.sendMessage(msg);
            }
        });
        String name = filmVideoBiz.getMetadataDraftModel().movieName;
        String strMp4 = FilePathManager.sVideoPath + File.separator + name + ".mp4";
        File mp4 = new File(strMp4);
        if (mp4.exists()) {
            mp4.delete();
        }
        mAlbumExportManager.export(filmVideoBiz, strMp4, getContext());
    }

    /**
     * Unlike the other overload, this writes to the caller's filmPath, does not delete an existing
     * file there, and leaves mFilmVideoBiz as it was. An empty list is only logged.
     */
    public void startSynthesis(List<DidianDraftModel> didianDraftModels, String filmPath) {
        if (didianDraftModels == null || didianDraftModels.size() == 0) {
            Log.e("synthesisVideoDialog", "DidianDraftModel null");
            return;
        }

        mVideoExportManager = VideoExportManager.getInstance();
        mVideoExportManager.clearTask();

        for (DidianDraftModel tmp : didianDraftModels) {
            mVideoExportManager.pushTask(tmp);
        }
        mVideoExportManager.setOnVideoExportListener(new VideoExportManager.OnVideoExportListener() {
            @Override
            public void onDone(boolean ok) {
                if (ok) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "";
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void handle(String progress) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = progress;
                mHandler.sendMessage(msg);
            }
        });
        mVideoExportManager.setOutVideoUrl(filmPath);
        mVideoExportManager.export();
    }

    private void initView() {
        // Shows an animated placeholder from the app assets in the cover view while the export
        // runs.
        ImageLoader.loadImage(getContext(), "file:///android_asset" + File.separator + "system_gif/loading_gif_04.gif", mSimpleDraweeView);
        // A BitmapDrawable with no bitmap draws nothing, so the window background is transparent
        // and only the layout's own shapes show.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        // Swaps pressed and normal backgrounds by hand. Returning false lets the Button's own
        // touch handling consume ACTION_DOWN, so the matching ACTION_UP is still delivered here.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnCancel.setBackgroundResource(R.drawable.om_btn_cancel_synthesis_p);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.om_btn_cancel_synthesis_n);
                    // The cancelling dialog is shown before any cancel call, so a completion
                    // callback that fires at once still finds it to dismiss.
                    showCancelDialog();
                    if (mVideoExportManager != null) {
                        mVideoExportManager.cancleAllTask(mOnCancelVideoCombineCallback);
                    }
                    if (mVideoGreenScreenManager != null) {
                        mVideoGreenScreenManager.cancel(mOnCancelVideoCombineCallback);
                    }
                    if (mAlbumExportManager != null) {
                        mAlbumExportManager.cancel(mOnCancelVideoCombineCallback);
                    }
                    if (mFmExportManager != null) {
                        mFmExportManager.cancel(mOnCancelVideoCombineCallback);
                    }
                    if (mAudiobookExportManager != null) {
                        // This cancel takes no callback; its completion arrives through
                        // onCancelCompleted on the listener given to outputMp3.
                        mAudiobookExportManager.cancel();
                    }
                }
                return false;
            }
        });

        // Loads one exported DailySentence off the calling thread and shows it as a quote. A null
        // result or missing views leave the text unchanged. The author is preferred over the
        // source, and when both are empty tvFrom keeps its layout text.
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                    @Override
                    public Object run() {
                        return DailySentence.getOneExported(getContext());
                    }
                }, new RxAndroidUtils.AsyncTaskCallBack() {
                    @Override
                    public void onPreRun() {
                    }

                    @Override
                    public void onDone(Object ret) {
                        if (ret == null || tvContent == null || tvFrom == null) {
                            return;
                        }
                        DailySentence data = (DailySentence) ret;
                        tvContent.setText(data.ds_content);
                        if (!TextUtils.isEmpty(data.ds_author)) {
                            tvFrom.setText(" —— " + data.ds_author);
                        } else if (!TextUtils.isEmpty(data.ds_from)) {
                            tvFrom.setText(" —— " + data.ds_from);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * Replaces any cancelling dialog already shown. setCancelable(false) stops back presses from
     * closing it, so it stays up until a cancel callback dismisses it.
     */
    private void showCancelDialog() {
        dismissCancelDialog();
        mMDLoadingDialog = new MDLoadingDialog(getContext(), "取消合成中，请耐心等待");
        mMDLoadingDialog.setCancelable(false);
        mMDLoadingDialog.show();
    }

    /**
     * Callable when nothing is showing; it then only clears the field.
     */
    private void dismissCancelDialog() {
        if (mMDLoadingDialog != null && mMDLoadingDialog.isShowing()) {
            mMDLoadingDialog.dismiss();
        }
        mMDLoadingDialog = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the acquire in onStart, so each start and stop cycle takes and frees the lock
        // once.
        this.wakeLock.release();
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the dialog, normally the main
     * thread, so worker-thread callbacks end up updating views there.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the dialog alive;
     * once it has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SynthesisVideoDialog> synthesisVideoDialog;

        public MyHandler(SynthesisVideoDialog synthesisVideoDialog) {
            this.synthesisVideoDialog = new WeakReference<>(synthesisVideoDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            SynthesisVideoDialog dialog = synthesisVideoDialog.get();
            super.handleMessage(msg);
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                // Progress text from the manager is shown as it arrives, with no parsing.
                case 1:
                    String p = (String) msg.obj;
                    dialog.tvProgress.setText(p);
                    break;
                // On success the draft is saved when a FilmVideoBiz was set, progress shows
                // "100%", and the caller gets msg.obj as the path (possibly ""). The dialog is
                // dismissed only after that callback.
                case 2:
                    if (dialog.mFilmVideoBiz != null) {
                        dialog.mFilmVideoBiz.storeDraftDataToSdCard();
                    }
                    dialog.tvProgress.setText("100%");
                    ToastUtils.showShortToast(dialog.getContext(), "合成完成");
                    if (dialog.mSynthesisVideoCallBack != null) {
                        String data = (String) msg.obj;
                        dialog.mSynthesisVideoCallBack.onSuccess(data);
                    }
                    dialog.dismiss();
                    break;
                // On failure the dialog closes first, then a toast and onFailed report the fixed
                // code 100.
                case 3:
                    dialog.dismiss();
                    ToastUtils.showShortToast(dialog.getContext(), "合成视频失败：" + 100);
                    if (dialog.mSynthesisVideoCallBack != null) {
                        dialog.mSynthesisVideoCallBack.onFailed(100);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Must be set before a result arrives; with null, outcomes only update the dialog and dismiss
     * it.
     */
    public void setOnSynthesisVideoCallBack(SynthesisVideoCallBack callBack) {
        mSynthesisVideoCallBack = callBack;
    }
}
