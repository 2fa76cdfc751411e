/*
 * Shows a full-screen progress dialog for a file copy that FileUtils.cancel can stop. It has an
 * animated loading image, a progress text, a cancel button and a quote loaded in the background.
 * Callers pick the layout orientation and full-screen mode with the setters before showing the
 * dialog, then send progress strings through the MyHandler returned by getHandler. A screen wake
 * lock is created in onCreate, taken in onStart and released in onStop, which keeps the display on
 * while the dialog is visible.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.DailySentence;
import com.solmedex.omsdk.utils.RxAndroidUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 视频导入的dialog
 */
public class CopyFileDialog extends Dialog {

    /**
     * These are the Message what values for MyHandler; handleMessage acts only on HANDLER_PRGRESS.
     */
    public static final int HANDLER_PRGRESS = 273;
    public static final int HANDLER_COMPLETED = 274;
    ImageView mSimpleDraweeView;
    TextView tvProgress;
    Button btnCancel;
    TextView tvContent;
    TextView tvFrom;
    TextView tvTips;
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;
    /**
     * Both flags are read only in onCreate, so their setters take effect only if they are called
     * before the dialog is first shown.
     */
    private boolean mIsFullScreen = false;
    private boolean mLandscape = false;//是否是横屏

    private MDLoadingDialog mMDLoadingDialog;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the dialog.
     */
    private final MyHandler mHandler = new MyHandler(this);

    public CopyFileDialog(Context context) {
        super(context);
    }

    public void setLandscape(boolean mLandscape) {
        this.mLandscape = mLandscape;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.mIsFullScreen = isFullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView inflates the layout.
        if (mIsFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (mLandscape) {
            setContentView(R.layout.om_dialog_synthesis_video_land);
        } else {
            setContentView(R.layout.om_dialog_synthesis_video);
        }
        tvTips = (TextView) findViewById(R.id.tv_tips);
        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard backlight on. The lock is only acquired
        // later, in onStart, which runs after onCreate.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        mSimpleDraweeView = (ImageView) findViewById(R.id.imgv_cover);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvFrom = (TextView) findViewById(R.id.tv_from);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initView() {
        ImageLoader.loadImage(getContext(), "file:///android_asset" + File.separator + "system_gif/loading_gif_04.gif", mSimpleDraweeView);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        tvTips.setText("视频导入中……");
        // Swaps between the pressed and normal backgrounds by hand and cancels when the finger
        // lifts. Returning false lets the event carry on to the button's default handling.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnCancel.setBackgroundResource(R.drawable.om_btn_cancel_synthesis_p);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.om_btn_cancel_synthesis_n);
                    FileUtils.cancel();
                }
                return false;
            }
        });
        // Loads one quote off the UI thread; onDone receives the result, which may be null, and
        // errors are ignored.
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
            public void onDone(Object result) {
                // Nothing is shown when no quote came back or when one of the views is missing.
                if (result == null || tvContent == null || tvFrom == null) {
                    return;
                }
                DailySentence sentencet = (DailySentence) result;
                tvContent.setText(sentencet.ds_content);
                // The author is preferred over the source, and when both are empty the tvFrom line
                // keeps its layout text. For example, with an empty author and source X, the line
                // reads " —— X".
                if (!TextUtils.isEmpty(sentencet.ds_author)) {
                    tvFrom.setText(" —— " + sentencet.ds_author);
                } else if (!TextUtils.isEmpty(sentencet.ds_from)) {
                    tvFrom.setText(" —— " + sentencet.ds_from);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void showCancelDialog() {
        // Closing any earlier loading dialog first keeps at most one on screen.
        dismissCancelDialog();
        mMDLoadingDialog = new MDLoadingDialog(getContext(), "取消合成中，请耐心等待");
        mMDLoadingDialog.setIsFullScreen(true);
        mMDLoadingDialog.setCancelable(false);
        mMDLoadingDialog.show();
    }

    private void dismissCancelDialog() {
        if (mMDLoadingDialog != null && mMDLoadingDialog.isShowing()) {
            mMDLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a stale instance is never reused.
        mMDLoadingDialog = null;
    }

    public MyHandler getHandler() {
        return mHandler;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop, so each acquire is matched by a release while the
        // dialog is visible.
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wakeLock.release();
    }

    /**
     * 创建进度条Handler
     */
    public static class MyHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a closed dialog in memory; handleMessage
         * returns early if the dialog has been collected.
         */
        private final WeakReference<CopyFileDialog> synthesisVideoDialog;

        public MyHandler(CopyFileDialog dialog) {
            synthesisVideoDialog = new WeakReference<CopyFileDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CopyFileDialog copyFileDialog = synthesisVideoDialog.get();
            if (copyFileDialog == null) {
                return;
            }
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_PRGRESS:
                    // msg.obj must be a String. For example, what=273 with obj "42%" sets
                    // tvProgress to 42%.
                    String value = (String) msg.obj;
                    copyFileDialog.tvProgress.setText(value);
                    break;
            }
        }
    }
}
