/*
 * Shows a full-screen share sheet for one movie and sends it to QQ, QZone, WeChat or WeChat
 * Moments, or opens its share link in a browser. The constructor resolves the movie's local MP4
 * path from its draft metadata, and onCreate picks the H5 or video layout from isH5. H5 movies are
 * shared as a webpage (title, share URL, icon) through ShareSDK, mostly via shareToPlatform. Video
 * movies go to QZone through ShareSDK with the file path, and to WeChat or QQ through an explicit
 * ACTION_SEND intent carrying a content uri. Every share path first checks that the client app is
 * installed, and each successful hand-off dismisses the dialog.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.solmedex.common.utils.ShareTempFileProvider;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.R;

import java.io.File;
import java.util.HashMap;

public class ShareDialog extends Dialog {
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;

    /**
     * The construction context is kept for toasts shown from ShareSDK callbacks, which can arrive
     * after the dialog is dismissed.
     */
    private Context context;
    private MovieModel movieModel;
    /**
     * Holds the local video file shared by the video branches; it stays null when the draft has no
     * entries.
     */
    private String movieMp4Path = null;

    public ShareDialog(Context context, MovieModel model) {
        super(context);
        this.context = context;
        this.movieModel = model;

        // Reads the draft metadata for this movie id and takes the video of the first list entry
        // only. For example, with three entries the path comes from index 0, and with an empty
        // list the field keeps its null default.
        FilmVideoBiz mFilmVideoBiz = new FilmVideoBiz(model.getMovieId());
        if (mFilmVideoBiz.getMetadataDraftModel().didianList.size() > 0) {
            movieMp4Path = mFilmVideoBiz.getMetadataDraftModel().didianList.get(0).generateVideoUrl;
        }
        LogUtil.d("==== movieMP4_path : " + movieMp4Path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be chosen before ButterKnife.bind, because the bound ids (iv_cancel and
        // the @OnClick icons) are looked up in whichever layout was inflated.
        if (movieModel.isH5()) {
            setContentView(R.layout.dialog_share_h5);
        } else {
            setContentView(R.layout.dialog_share_video);
        }
        ButterKnife.bind(this);

        //设置布局充满屏幕
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Both dimensions are set to MATCH_PARENT so the dialog window spans the whole screen
        // instead of wrapping its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);

        //设置透明背景
        setTransparentBackground();

        // iv_weibo and iv_link are wired by hand only in H5 mode, so only the H5 layout needs
        // these two ids.
        if (movieModel.isH5()) {
            findViewById(R.id.iv_weibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Platform wxfd = ShareSDK.getPlatform(Wechat.NAME);
                    // The WeChat client check runs before any params are built. If it is missing,
                    // a toast is shown and the dialog stays open.
                    if (!wxfd.isClientValid()) {
                        ToastUtils.showShortToast(context, "请安装微信客户端");
                        return;
                    }
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setTitle(movieModel.getMovieName());
                    sp.setTitleUrl(movieModel.getShareUrl());
                    sp.setText(movieModel.getMovieName());
                    sp.setImagePath(FilePathManager.getMoviIconPath(movieModel.getMovieId()));
                    sp.setUrl(movieModel.getShareUrl());
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    // The webpage params built above go to WeChat Moments, with a listener that
                    // reports complete, error and cancel as toasts.
                    Platform weibo = ShareSDK.getPlatform(WechatMoments.NAME);
                    weibo.setPlatformActionListener(new PlatformActionListener() {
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
                    weibo.share(sp);
                    // The dialog closes right after share is called, so the listener's toasts use
                    // the saved context rather than the dialog.
                    dismiss();
                }
            });

            findViewById(R.id.iv_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The share URL is opened with ACTION_VIEW, so any app that handles the uri
                    // may receive it.
                    Uri content_url = Uri.parse(movieModel.getShareUrl());
                    intent.setData(content_url);
                    // startActivity throws when no activity can handle the uri. The catch shows a
                    // toast and logs the error, and finally dismisses the dialog in both cases.
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShortToast(getContext(), "用浏览器打开失败，请确认安装了浏览器");
                        LogUtil.e("打开出彩号失败：" + e.getMessage());
                    } finally {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * 设置透明背景
     */
    private void setTransparentBackground() {
        // A BitmapDrawable with no bitmap draws nothing, which replaces the default dialog frame
        // with a transparent background behind the full-screen layout.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick(R.id.iv_cancel)
    void setClick(View v) {
        dismiss();
    }

    /**
     * H5分享
     */
    private void shareToPlatform(Platform platform, final boolean isShowToast) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(movieModel.getMovieName());
        sp.setTitleUrl(movieModel.getShareUrl());
        sp.setImagePath(FilePathManager.getMoviIconPath(movieModel.getMovieId()));
        sp.setUrl(movieModel.getShareUrl());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogUtil.d("shareH5 onComplete===action:" + i);
                if (isShowToast) {
                    ToastUtils.showShortToast(context, "分享成功");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (isShowToast) {
                    ToastUtils.showShortToast(context, "分享失败");
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (isShowToast) {
                    ToastUtils.showShortToast(context, "取消分享");
                }
            }
        });
        platform.share(sp);
        dismiss();
    }

    /**
     * Each case returns early when the client is missing, leaving the dialog open. H5 cases also
     * return early after shareToPlatform, which dismisses on its own. Video cases break to the
     * dismiss at the end.
     */
    @OnClick({R.id.iv_qqzone, R.id.iv_wechat, R.id.iv_qq})
    void onViewClick(View view) {
        //判断本地客户端后分享
        switch (view.getId()) {
            case R.id.iv_qqzone: {
                // Installation is checked on the QQ platform, while the share itself goes to QZone
                // below.
                Platform wxfd = ShareSDK.getPlatform(QQ.NAME);
                if (!wxfd.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                Platform.ShareParams sp = new Platform.ShareParams();
                // The video share sends movieMp4Path as the file path, with a text line built
                // around the movie name and the icon as the image.
                sp.setShareType(cn.sharesdk.framework.Platform.SHARE_VIDEO);
                sp.setText("我正在看《" + movieModel.getMovieName() + "》，分享给你，一起来看吧！");
                sp.setImagePath(FilePathManager.getMoviIconPath(movieModel.getMovieId()));
                sp.setFilePath(movieMp4Path);
                Platform weibo = ShareSDK.getPlatform(QZone.NAME);
                // For H5 movies, QZone is passed to shareToPlatform, which supplies its own
                // webpage params.
                if (movieModel.isH5()) {
                    shareToPlatform(weibo, true);
                    return;
                }
                weibo.setPlatformActionListener(new PlatformActionListener() {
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
                weibo.share(sp);
                break;
            }
            case R.id.iv_wechat: {
                Platform wxfd = ShareSDK.getPlatform(Wechat.NAME);
                if (!wxfd.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
                if (movieModel.isH5()) {
                    shareToPlatform(wxfd, true);
                    dismiss();
                    return;
                }
                // Video movies bypass ShareSDK and send the file straight to a fixed WeChat
                // activity through an explicit component, as a content: uri of
                // ShareTempFileProvider, since a file: uri may not leave the app.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
                // The read grant lets the receiving app open the content uri for the file, which
                // it could not read otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, ShareTempFileProvider.getUriForFile(context, ShareTempFileProvider.AUTHORITY, new File(movieMp4Path)));
                intent.setType("video/*");
                context.startActivity(Intent.createChooser(intent, "发送"));
                break;
            }
            case R.id.iv_qq: {
                Platform wxfd = ShareSDK.getPlatform(QQ.NAME);
                if (!wxfd.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                if (movieModel.isH5()) {
                    shareToPlatform(wxfd, true);
                    return;
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // Like the WeChat case, this targets a fixed QQ activity explicitly and passes the
                // same ShareTempFileProvider content uri.
                ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, ShareTempFileProvider.getUriForFile(context, ShareTempFileProvider.AUTHORITY, new File(movieMp4Path)));
                intent.setType("*/*");
                context.startActivity(Intent.createChooser(intent, "发送"));
                break;
            }
        }
        // Reached only by break, after a video share has been handed off; every return above skips
        // it.
        dismiss();
    }
}
