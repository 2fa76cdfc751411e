/*
 * Full-screen share dialog for one work: callers may replace the title, text and URL through
 * setters, and setFilePath also fixes where a download of that file is saved. Most icon taps log a
 * TalkingDataConstants event under a fixed page label, then share through one ShareSDK platform or
 * copy the URL. The QR icon either reports an already downloaded file or opens a
 * DownLoadingDialog. Every branch reads the fields at click time, so the setters must run before
 * the user taps; onCreate must run before any click because ButterKnife binds the views there.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.R;

import java.io.File;
import java.util.HashMap;

public class ShareCCHWorksDialog extends Dialog {
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.iv_link)
    ImageView ivLink;
    @BindView(R.id.iv_qq)
    ImageView ivQq;
    @BindView(R.id.iv_qqzone)
    ImageView ivQqzone;
    @BindView(R.id.iv_qr)
    ImageView ivQr;
    @BindView(R.id.ll_qr)
    LinearLayout llQr;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_weibo)
    ImageView ivWeibo;
    @BindView(R.id.ll_tip)
    LinearLayout llTip;
    private Context context;
    //标题
    private String shareTitle = "人人出彩";

    //内容
    private String shareText = "努力让每个人都有人生出彩的机会！随时随地记录出彩瞬间！";

    //超链接
    private String shareUrl = "http://app.example/";


    /**
     * Source of the work to download; stays empty until setFilePath is given a value.
     */
    private String filePath = "";
    /**
     * Local target for the download; it stays empty until setFilePath receives a non-empty path.
     */
    private String downloadPath = "";

    //缩略图
    private String logoPath = FilePathManager.sRootDirectoryPath + File.separator + "onemovi_logo_square.png";

    public ShareCCHWorksDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Example: setFilePath("/x/clip.mp4") stores that path and sets downloadPath to
     * FilePathManager.sFileDownloadPath + "/clip.mp4", because only the last name segment is kept.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // TextUtils.isEmpty covers both null and "". Returning early keeps the previous
        // downloadPath, so a later empty path leaves the old target in place.
        if(TextUtils.isEmpty(this.filePath)) {
            return;
        }
        downloadPath = FilePathManager.sFileDownloadPath + File.separator + new File(this.filePath).getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why it runs first;
        // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_share_sw);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setupWindow();
    }

    /**
     * These setters only store the value; it is read when an icon is tapped, so setting it after
     * show but before a tap still takes effect.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }


    public void setShareTitle(String title) {
        this.shareTitle = title;
    }

    public void setShareText(String content) {
        this.shareText = content;
    }

    private void setupWindow() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        // The ll_qr row is forced visible whatever the layout declares.
        llQr.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.iv_cancel})
    void setClick(View view) {
        dismiss();
    }

    @OnClick({R.id.iv_qr, R.id.iv_wechat, R.id.iv_qq, R.id.iv_qqzone,R.id.iv_weibo, R.id.iv_link})
    void onViewClick(View view) {
        // One handler serves all six ids; an unmatched id falls through the switch to the dismiss
        // at the end.
        switch (view.getId()) {
            case R.id.iv_weibo: {
                // A failed client check returns before the event is logged and skips the final
                // dismiss, so the dialog stays open; the other early returns behave alike.
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
                TalkingDataConstants.onEvent(context, "作品播放页", "分享渠道:微博");
                Platform.ShareParams param = new Platform.ShareParams();
                // shareText serves as both title and text for the WechatMoments webpage share,
                // with a logo decoded from resources.
                param.setTitle(shareText);
                param.setTitleUrl(shareUrl);
                param.setText(shareText);
                param.setImageData(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.onemovi_logo));
                param.setUrl(shareUrl);
                param.setShareType(Platform.SHARE_WEBPAGE);  //网页
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.showShortToast(context, "分享失败");
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtils.showShortToast(context, "分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(context, "取消分享");
                    }
                });
                wechat.share(param);
            }
            break;
            case R.id.iv_qr: {
                // A file already at downloadPath is only reported by toast and not fetched again.
                // Otherwise the tap is logged and DownLoadingDialog gets filePath as source and
                // downloadPath as target.
                File file = new File(downloadPath);
                if(file.exists()) {
                    ToastUtils.showShortToast(context, "文件已下载到：" + downloadPath);
                }else {
                    TalkingDataConstants.onEvent(context, "作品播放页", "下载按钮");
                    DownLoadingDialog downLoadingDialog = new DownLoadingDialog(getContext());
                    downLoadingDialog.setDownloadSource(filePath, downloadPath);
                    downLoadingDialog.show();
                }
            }
            break;
            // Webpage share to the Wechat platform with shareTitle, site name and site URL, logged
            // once the client check passes.
            case R.id.iv_wechat: {
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
                TalkingDataConstants.onEvent(context, "作品播放页", "分享渠道:微信");
                Platform.ShareParams param = new Platform.ShareParams();
                param.setTitle(shareTitle);
                param.setTitleUrl(shareUrl);
                param.setText(shareText);
                param.setImageData(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.onemovi_logo));
                param.setUrl(shareUrl);
                param.setSite("人人出彩");
                param.setSiteUrl(shareUrl);
                param.setShareType(Platform.SHARE_WEBPAGE);  //网页
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.showShortToast(context, "分享失败");
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtils.showShortToast(context, "分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(context, "取消分享");
                    }
                });
                wechat.share(param);
            }
            break;
            case R.id.iv_qq: {
                // The QQ branch logs first, then shares with the image read from the logoPath
                // file.
                TalkingDataConstants.onEvent(context, "作品播放页", "分享渠道:QQ");
                Platform.ShareParams qq = new Platform.ShareParams();
                qq.setTitle(shareTitle);
                qq.setTitleUrl(shareUrl);
                qq.setText(shareText);
                qq.setImagePath(logoPath);
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                platform.setPlatformActionListener(new PlatformActionListener() {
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
                platform.share(qq);
            }
            break;
            case R.id.iv_qqzone: {
                // plat holds the QQ platform only for the installed-client check; it is reassigned
                // to QZone for the share.
                Platform plat = ShareSDK.getPlatform(QQ.NAME);
                if (!plat.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                TalkingDataConstants.onEvent(context, "作品播放页", "分享渠道:QQ空间");
                Platform.ShareParams qzone = new Platform.ShareParams();
                qzone.setTitle(shareTitle);
                qzone.setTitleUrl(shareUrl);
                qzone.setText(shareText);
                qzone.setImagePath(logoPath);
                qzone.setUrl(shareUrl);
                qzone.setSite("人人出彩");
                qzone.setSiteUrl(shareUrl);
                plat = ShareSDK.getPlatform(QZone.NAME);
                plat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.showShortToast(context, "分享失败");
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtils.showShortToast(context, "分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(context, "取消分享");
                    }
                });
                plat.share(qzone);

            }
            break;
            case R.id.iv_link: {
                // setText replaces the clipboard's text with the current shareUrl, including any
                // value given through setShareUrl; this branch logs no event.
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(shareUrl);
                ToastUtils.showShortToast(context, "复制成功，可以发给朋友们了。");
            }
            break;
        }
        // Runs after every case that did not return early, so starting a download or a share also
        // closes this dialog.
        dismiss();
    }
}
