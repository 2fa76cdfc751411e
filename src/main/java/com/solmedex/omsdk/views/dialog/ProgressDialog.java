/*
 * Shows upload progress: a percentage, an estimate of the remaining time, a slow-network hint, a
 * loading GIF and a sentence loaded in the background. The caller feeds increments through
 * setProgress. Its first call below the total starts a 10-second ticker that estimates speed from
 * the shared counters hasProgress and preProgress. The constructor registers a connectivity
 * receiver that dismisses the dialog when the network is lost. dismiss stops the ticker and
 * unregisters that receiver. The back key and the back view both ask for confirmation and report
 * through DialogShowListener.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.DailySentence;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.net.MyNetworkReceiver;
import com.solmedex.omsdk.utils.net.NetworkUtils;

import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProgressDialog extends Dialog {

    private DialogShowListener mListener;
    private ImageView mSimpleDraweeView;
    private TextView tvProgress, tvBack, tvNet, tvTime;
    public TipsDialog mTipsDialog;
    private Context mContext;
    /**
     * True while the receiver is registered; dismiss uses it so the receiver is unregistered only
     * once.
     */
    private boolean mReceiverTag = false;

    public ProgressDialog(Context context) {
        super(context);
        mContext = context;
        if (!mReceiverTag) {
            // Registration happens at construction, so losing the network even before show closes
            // the dialog and shows the toast.
            receiver = new MyNetworkReceiver();
            receiver.setCanUpLoadListener(new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpload) {
                    if (!canUpload) {
                        dismiss();
                        ToastUtils.showShortToast(mContext, "当前无可用网络，请检查网络连接");
                    }
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(receiver, filter);
            mReceiverTag = true;
        }

    }

    MyNetworkReceiver receiver;

    public void setDialogShowListener(DialogShowListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_dialog_upload_progress);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        initView();
    }

    /**
     * Filled asynchronously by the sentence task; onDone checks them for null.
     */
    TextView tvContent, tvFrom;

    private void initView() {
        tvBack = findViewById(R.id.tv_back);
        tvProgress = findViewById(R.id.tv_progress);
        tvNet = findViewById(R.id.tv_net);
        tvTime = findViewById(R.id.tv_time);
        mSimpleDraweeView = findViewById(R.id.imgv_cover);
        tvContent = findViewById(R.id.tv_content);
        tvFrom = findViewById(R.id.tv_from);
        ImageLoader.loadImage(getContext(), "file:///android_asset/system_gif/loading_gif_04.gif", mSimpleDraweeView);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Closes any open stop-upload confirmation together with this dialog, so it is not left on
        // screen.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mTipsDialog != null && mTipsDialog.isShowing()) {
                    mTipsDialog.dismiss();
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new confirmation is built on each tap. Confirming calls mListener directly, so
                // setDialogShowListener must have been called beforehand.
                mTipsDialog = new TipsDialog(mContext, "温馨提示", "确定终止上传？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        mListener.onDismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                mTipsDialog.show();

            }
        });
        // The sentence is fetched off the main thread; a null result leaves the layout's text
        // unchanged.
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
                                        if (result == null || tvContent == null || tvFrom == null) {
                                            return;
                                        }
                                        DailySentence sentence = (DailySentence) result;
                                        tvContent.setText(sentence.ds_content);
                                        // The author is preferred over the source; when both are
                                        // empty, tvFrom keeps its layout text.
                                        if (!TextUtils.isEmpty(sentence.ds_author)) {
                                            tvFrom.setText(" —— " + sentence.ds_author);
                                        } else if (!TextUtils.isEmpty(sentence.ds_from)) {
                                            tvFrom.setText(" —— " + sentence.ds_from);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                }
        );
    }

    /**
     * hasProgress is the running total of reported increments, preProgress is the total at the
     * previous tick, and a non-zero firstTime marks that the ticker has started.
     */
    long hasProgress = 0;
    long firstTime = 0;
    long preProgress = 0;
    Observable observable;
    Subscriber subscriber;

    /**
     * count is the total size and progress is an increment added to hasProgress, not an absolute
     * position. Views must already exist, so the dialog must be shown first.
     */
    public void setProgress(final long count, long progress) {
        // A zero total is treated as a failed upload: the dialog closes and a failure toast shows.
        if (count == 0) {
            dismiss();
            ToastUtils.showShortToast(mContext, "上传作品失败，请重新上传");
            return;
        }
        hasProgress = hasProgress + progress;
        // Once the total is reached, 100% and a processing message are shown; a later tick, if
        // any, can still overwrite tvTime.
        if (hasProgress >= count) {
            tvProgress.setText("100%");
            tvTime.setText("数据处理中，大概还需要5秒");
            return;
        }
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        // Example: hasProgress 500 of count 2000 gives 500 / 2000 * 100 = 25, formatted with
        // exactly two decimals as 25.00.
        String result = format.format((float) hasProgress / count * 100);
        tvProgress.setText(result + "%");
        // The ticker is created only once per dialog, on the first call that does not reach the
        // total.
        if (firstTime == 0) {
            firstTime = System.currentTimeMillis();
            // Ticks every 10 seconds and is observed on the main thread so onNext can update
            // views.
            observable = Observable.interval(10L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            subscriber = new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.e("===== " + e.toString());
                }

                @Override
                public void onNext(Long seconds) {
                    // Example: 300000 since the last tick gives 300000 / 10 = 30000,
                    // below 51200, so the slow-network hint shows.
                    long speed = (hasProgress - preProgress) / 10;
                    LogUtil.e("=====seconds " + seconds + " count : " + count + " hasProgress : " + hasProgress + " preProgress : " + preProgress + " speed : " + speed);
                    // Resetting the baseline makes each tick measure only the last 10 seconds.
                    preProgress = hasProgress;
                    if (speed < 1024 * 50) { //速度小于50kb时，显示网络不好
                        tvNet.setVisibility(View.VISIBLE);
                    } else {
                        tvNet.setVisibility(View.INVISIBLE);
                    }
                    // A zero speed skips the estimate, which also avoids dividing by zero.
                    if (speed == 0) {
                        tvTime.setText("作品上传中，大概还需要...");
                    } else {
                        // Example: count 1000000, hasProgress 700000 and speed 30000 give 300000 *
                        // 1000 / 30000 = 10000, which is passed to formatApproxDuration.
                        long leftSeconds = (count - hasProgress) * 1000 / speed;
                        String remain = TimeFormatter.formatApproxDuration(leftSeconds);
                        tvTime.setText("作品上传中，大概还需要" + remain);
                    }
                }
            };
            observable.subscribe(subscriber);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the ticker so it no longer updates views after the dialog closes.
        if (subscriber != null) {
            subscriber.unsubscribe();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag keeps repeated dismiss calls from doing it twice.
        if (mReceiverTag) {
            mContext.unregisterReceiver(receiver);
            mReceiverTag = false;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back routes to the same confirmation as tvBack. Returning true consumes the key, so the
        // default cancel does not close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tvBack.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Called when the user confirms stopping the upload; this dialog does not dismiss itself then.
     */
    public interface DialogShowListener {
        void onDismiss();
    }

}
