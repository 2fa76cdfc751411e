/*
 * Full-screen dialog that downloads one file with FileDownloader and shows its percentage in a
 * progress bar and a text view. The caller sets the source and target with setDownloadSource, and
 * optionally calls setFullScreen, before the dialog is first shown, because onCreate starts the
 * download at once. Download callbacks only post Messages to the handler field, which updates the
 * views, shows a toast or deletes the file, and dismisses the dialog. The canceled flag decides
 * whether finish and error end in a toast or in removing the file at filePath.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.rrcc.BaseApplication;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.utils.FileDownloader;

import java.io.File;

public class DownLoadingDialog extends Dialog {
    @BindView(R.id.seekbar)
    ContentLoadingProgressBar sbProgress;
    @BindView(R.id.tv_progress)
    TextView tvProgress;

    private String url;

    private String filePath;

    /**
     * Read only in onCreate, so changing it after the first show has no effect.
     */
    private boolean fullScreen = true;

    /**
     * Set only by the cancel button; once it is true, a later finish or error deletes the file
     * instead of showing a toast.
     */
    private boolean canceled = false;

    private Context context;

    public DownLoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @OnClick(R.id.tv_cancel)
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // The flag is set before cancelling, so a finish or error message that still
                // arrives removes the partial file.
                canceled = true;
                FileDownloader.cancel();
                dismiss();
                break;
        }
    }

    public void setDownloadSource(String source, String outputUrl) {
        url = source;
        filePath = outputUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the window rejects it,
        // so this block must stay ahead of it.
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.dialog_downloading);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //定义宽度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // Uses the url and filePath set earlier, which are null if setDownloadSource was not
        // called. Back presses and outside touches are then disabled, leaving the cancel button as
        // the only way out before the download completes.
        startDownload();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void startDownload() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        sbProgress.setProgress(0);
        tvProgress.setText("0%");
        FileDownloader.download(url, filePath, new FileDownloader.DownloadCallback() {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(long total, long done) {
                // Casting to double before dividing keeps the fraction that long division would
                // drop. The int cast then truncates: 1023 of 2048 bytes gives 49.95, which shows
                // as 49%.
                double percent = (double) done / total * 100;
                int i = (int) percent;
                Message msg = new Message();
                msg.what = 1;
                // Message 1 carries the percentage twice: as label text in obj and as the bar
                // value in arg1.
                msg.obj = i + "%";
                msg.arg1 = i;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable throwable) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = throwable;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created on the thread that builds the dialog and bound to its Looper, so view updates run
     * there even if the download callbacks arrive elsewhere. Message 1 is progress, 2 is finish
     * and 3 is error.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String value = (String) msg.obj;
                    tvProgress.setText(value);
                    sbProgress.setProgress(msg.arg1);
                    break;
                case 2:
                    // After a cancel the file at filePath is deleted; otherwise the user is shown
                    // its path. The media scan below runs in both cases.
                    if (!canceled) {
                        ToastUtils.showShortToast(BaseApplication.instance, "下载完成，文件保存至：" + filePath);
                    } else {
                        if (new File(filePath).exists()) {
                            new File(filePath).delete();
                        }
                    }
                    notifyMediaScanner();
                    dismiss();
                    break;
                case 3:
                    Throwable throwable = (Throwable) msg.obj;
                    // The error path never runs the media scan; without a cancel, whatever was
                    // written stays on disk.
                    if (!canceled) {
                        ToastUtils.showShortToast(getContext(), "下载文件失败：" + throwable.getMessage());
                    } else {
                        if (new File(filePath).exists()) {
                            new File(filePath).delete();
                        }
                    }
                    dismiss();
                    break;
            }
        }

    };



    /**
     * Asks the system media scanner to index the file only when the path is non-empty and contains
     * DCIM anywhere in it; any other path is ignored.
     */
    public void notifyMediaScanner(){
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        if (!filePath.contains("DCIM")) {
            return;
        }
        MediaStoreUtil.notifySysScanMedia(BaseApplication.instance, filePath);
    }

}
