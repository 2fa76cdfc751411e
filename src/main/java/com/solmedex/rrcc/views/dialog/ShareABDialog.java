/*
 * Shares one movie's audiobook output, either the MP3 audio or the generated MP4 video, to the
 * Wechat, QQ or QZone targets. The two checkboxes act as a radio pair: their listeners keep
 * mp4Checked and filePath in step and show the QZone row only for video. A share click first makes
 * sure the MP3, and for video also the MP4, has been exported through OneMoviSDK; after an export
 * finishes, the draft model is reloaded and the click is replayed. The file then goes out through
 * an explicit share Intent, or through ShareSDK for QZone, and the dialog closes.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OnVideoExportListener;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.R;

import java.io.File;
import java.util.HashMap;

public class ShareABDialog extends Dialog {
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.cb_mp4)
    CheckBox cbMp4;
    @BindView(R.id.cb_mp3)
    CheckBox cbMp3;

    private MovieModel movie;

    /**
     * Path of the file to share. It starts as the audio output and is switched between
     * outputAudioUrl and generateVideoUrl by the checkboxes and the export callbacks.
     */
    private String filePath;
    /**
     * Reloaded after each export so its paths reflect the files just written.
     */
    private ABDidianDraftModel draftModel;

    private Context context;

    public ShareABDialog(Context context, MovieModel movie) {
        super(context);
        this.context = context;
        this.movie = movie;
        // The draft is read once here, and filePath defaults to the audio output, which matches
        // mp4Checked starting false.
        draftModel = new FilmVideoBiz(movie.getMovieId()).getABDidianDraftModel();
        filePath = draftModel.outputAudioUrl;
        LogUtil.d("==== movieMP4_path : " + filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_ab);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //定义宽度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setTransparentBackground();
    }

    private void setTransparentBackground() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick({R.id.iv_cancel})
    void setClick(View view) {
        dismiss();
    }

    /**
     * True while video is the selection; it also tells each checkbox listener whether the change
     * came from the other box.
     */
    private boolean mp4Checked = false;

    /**
     * Checking MP4 sets mp4Checked before unchecking cbMp3, so the MP3 listener sees true and
     * shows the QZone row. Unchecking MP4 while it is the selection re-checks it, so the user can
     * leave it only by checking MP3.
     */
    @OnCheckedChanged({R.id.cb_mp4})
    void onMp4CheckedChanged(boolean isChecked) {
        if (isChecked) {
            mp4Checked = true;
            cbMp3.setChecked(false);
            filePath = draftModel.generateVideoUrl;
        } else {
            if (mp4Checked) {
                cbMp4.setChecked(true);
            } else {
                mp4Checked = false;
            }
        }
    }

    /**
     * Checking MP3 hides the QZone row and clears mp4Checked before unchecking cbMp4, so the MP4
     * listener takes its no-op branch instead of re-checking itself. CompoundButton notifies only
     * on a real state change, so each nested setChecked call triggers at most one more callback.
     */
    @OnCheckedChanged({R.id.cb_mp3})
    void onMp3CheckedChanged(boolean isChecked) {
        if (isChecked) {
            findViewById(R.id.ll_qq_zone).setVisibility(View.INVISIBLE);
            mp4Checked = false;
            cbMp4.setChecked(false);
            filePath = draftModel.outputAudioUrl;
        } else {
            // Unchecking MP3 directly while audio is the selection re-checks it and keeps the
            // QZone row hidden.
            if (!mp4Checked) {
                findViewById(R.id.ll_qq_zone).setVisibility(View.INVISIBLE);
                cbMp3.setChecked(true);
            } else {
                findViewById(R.id.ll_qq_zone).setVisibility(View.VISIBLE);
                mp4Checked = true;
            }
        }
    }

    /**
     * Both export checks ask the SDK by movie id on every call, so they pick up exports finished
     * since the dialog opened.
     */
    private boolean isMp3Exported(MovieModel movieModel) {
        return OneMoviSDK.newInstance().movi.isAudiobookMp3Exported(movieModel.getMovieId());
    }

    private boolean isMp4Exported(MovieModel movieModel) {
        return OneMoviSDK.newInstance().movi.isVideoMovieExported(movieModel.getMovieId());
    }

    @OnClick({R.id.iv_wechat, R.id.iv_qqzone, R.id.iv_qq})
    void onViewClick(View view) {
        // export the required file first, then repeat the click once it is ready
        if (!isMp3Exported(movie)) {
            // The MP3 export runs even when video is selected, because every share click passes
            // this check first.
            OneMoviSDK.newInstance().movi.exportAudiobooksMp3((Activity)context, movie.getMovieId(), new OnVideoExportListener() {
                @Override
                public void onDone(boolean isDone) {
                    // When the export reports failure nothing else happens: there is no message,
                    // no retry, and the dialog stays open.
                    if (isDone) {
                        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movie.getMovieId());
                        draftModel = filmVideoBiz.getABDidianDraftModel();
                        // The path is chosen again from the current selection, because the user
                        // may have switched boxes while the export ran.
                        filePath = mp4Checked ? draftModel.generateVideoUrl : draftModel.outputAudioUrl;
                        ((Activity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                // performClick runs on the UI thread and re-enters onViewClick
                                // with the same view; this time the MP3 check passes and the flow
                                // moves on to the MP4 check or the share.
                                view.performClick();
                            }
                        });
                    }
                }
            });

            return;
        }

        // Video may need a second export; audio needs nothing beyond the MP3 check above.
        if (mp4Checked) {
            boolean mp4Exported = isMp4Exported(movie);
            LogUtil.d("share ab dialog isExported:" + mp4Exported);
            if (!mp4Exported) {
                OneMoviSDK.newInstance().movi.exportVideoMovie((Activity) context, movie.getMovieId(), new OnVideoExportListener() {
                            @Override
                            public void onDone(boolean isDone) {
                                LogUtil.d("share ab dialog onDone:" + isDone);
                                if (isDone) {
                                    FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movie.getMovieId());
                                    draftModel = filmVideoBiz.getABDidianDraftModel();
                                    // Always the video path, since this export starts only when
                                    // mp4Checked was set at the time of the click.
                                    filePath = draftModel.generateVideoUrl;
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            view.performClick();
                                        }
                                    });
                                }
                            }
                        }
                );

                return;
            }
        }

        // Each branch returns early, leaving the dialog open, when the needed client is missing;
        // otherwise it hands the file off and falls through to dismiss.
        switch (view.getId()) {
            case R.id.iv_wechat:
                LogUtil.d("share ab dialog click:iv_wechat");
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
                Intent sendIntent = new Intent("android.intent.action.SEND");
                // The explicit component sends the file straight to that app's share screen; the
                // chooser wrapper still shows a picker titled with the given label.
                sendIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                sendIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(filePath)));
                if (mp4Checked) {
                    sendIntent.setType("video/*");
                } else {
                    sendIntent.setType("*/*");
                }
                context.startActivity(Intent.createChooser(sendIntent, "发送"));
                break;
            case R.id.iv_qqzone:
                // The QZone share is gated on the QQ platform's client check, not on the QZone
                // platform object used below.
                if (!ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                Platform.ShareParams shareParams = new Platform.ShareParams();
                if (mp4Checked) {
                    // ShareSDK receives share type 6 for video and 5 for audio. The text names the
                    // movie, and the image is the movie's icon file.
                    shareParams.setShareType(6);
                } else {
                    shareParams.setShareType(5);
                }
                shareParams.setText("我正在看《" + movie.getMovieName() + "》，分享给你，一起来看吧！");
                LogUtil.d(" qqzone path:::" + FilePathManager.getMoviIconPath(movie.getMovieId()));
                shareParams.setImagePath(FilePathManager.getMoviIconPath(movie.getMovieId()));
                shareParams.setFilePath(filePath);
                Platform p = ShareSDK.getPlatform(QZone.NAME);
                // The listener is set before share is called, so completion, error and cancel all
                // reach it; each one only shows a toast.
                p.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtils.showShortToast(context, "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.showShortToast(context, "分享失败");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(context, "取消分享");
                    }
                });
                // The dialog is dismissed as soon as this call returns, so results appear as
                // toasts after the dialog has closed.
                p.share(shareParams);
                break;
            case R.id.iv_qq:
                if (!ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                intent.setComponent(comp);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                intent.setType("*/*");
                context.startActivity(Intent.createChooser(intent, "发送"));
                break;
        }
        // Reached only after a share was launched; the export and missing-client paths return
        // earlier and keep the dialog open.
        dismiss();
    }
}
