/*
 * Full-screen dialog that offers ways to pass the app on: each tapped icon builds ShareSDK share
 * parameters from fixed title, text and URL fields and hands them to one platform, opens the QR
 * dialog, or copies the URL to the clipboard. onCreate has to run before any click, because it
 * sets the layout and lets ButterKnife fill the @BindView fields and attach the @OnClick handlers.
 * Each share call reports its outcome only through a listener that shows a short toast.
 * onViewClick closes the dialog after every branch that does not return early.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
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
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.R;

import java.io.File;
import java.util.HashMap;

public class ShareAppDialog extends Dialog {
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
    @BindView(R.id.ll_tip)
    LinearLayout llTip;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_weibo)
    ImageView ivWeibo;
    /**
     * Constructor context, used for toasts, the clipboard service and the QR dialog; resource
     * images are decoded through getContext() instead.
     */
    private Context context;
    //标题
    private String shareTitle = "人人出彩";

    //内容
    private String shareText = "努力让每个人都有人生出彩的机会！随时随地记录出彩瞬间！";

    //超链接
    private String shareUrl = "http://app.example/";

    //缩略图
    private String logoPath = FilePathManager.sRootDirectoryPath + File.separator + "onemovi_logo_square.png";

    /**
     * Field initializers run before this body, so logoPath is built from
     * FilePathManager.sRootDirectoryPath as it stands when the dialog is constructed; a later
     * change to that static value does not reach this instance.
     */
    public ShareAppDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind looks the annotated ids up in this content view, so the layout has to
        // be set first.
        setContentView(R.layout.dialog_share);
        ButterKnife.bind(this);
        // Stretches the window to match the parent in both directions; the changed attributes take
        // effect only once they are passed back through setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setupWindow();
    }


    private void setupWindow() {
        // An empty BitmapDrawable replaces the default dialog background, so only the full-screen
        // layout is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        // The ll_qr row is forced visible here, whatever visibility the layout gives it.
        llQr.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.iv_cancel})
    void setClick(View view) {
        dismiss();
    }

    @OnClick({R.id.iv_qr, R.id.iv_wechat, R.id.iv_qq, R.id.iv_qqzone,R.id.iv_weibo, R.id.iv_link})
    void onViewClick(View view) {
        // One handler serves all six ids; the switch has no default, so an unmatched id still
        // reaches the dismiss at the end.
        switch (view.getId()) {
            // Checks the Wechat client, then shares a webpage to the WechatMoments platform, using
            // shareText as both title and text and a logo decoded from app resources as image
            // data.
            case R.id.iv_weibo: {
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    // Returning here skips the final dismiss, so the dialog stays open after the
                    // install toast; the other early returns behave the same way.
                    return;
                }
                Platform.ShareParams param = new Platform.ShareParams();
                param.setTitle(shareText);
                param.setTitleUrl(shareUrl);
                param.setText(shareText);
                // The logo bitmap is decoded from resources again on every tap, while the QQ
                // branches pass the logoPath file instead.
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
            // Opens the QR dialog, then falls through to the dismiss below, so only the QR dialog
            // remains on screen.
            case R.id.iv_qr: {
                ShareAppQrDialog dialog = new ShareAppQrDialog(context);
                dialog.show();
            }
            break;
            // Same Wechat client check, then a webpage share to the Wechat platform with
            // shareTitle as title, plus site name and site URL.
            case R.id.iv_wechat: {
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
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
                // Shares to the QQ platform with the image taken from the file at logoPath rather
                // than from decoded resource data.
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
                // before the share.
                Platform plat = ShareSDK.getPlatform(QQ.NAME);
                if (!plat.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                Platform.ShareParams qzone = new Platform.ShareParams();
                qzone.setTitle(shareTitle);
                qzone.setTitleUrl(shareUrl);
                qzone.setText(shareText);
                qzone.setImagePath(logoPath);
                qzone.setUrl(shareUrl);
                qzone.setSite("人人出彩");
                qzone.setSiteUrl(shareUrl);
                // The QZone platform performs the actual share, with the same fields as the QQ
                // branch plus URL and site.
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
                // setText replaces whatever text the clipboard held with shareUrl.
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(shareUrl);
                ToastUtils.showShortToast(context, "复制成功，可以发给朋友们了。");
            }
            break;
        }
        // Runs after every case that did not return early, so a completed action always closes
        // this dialog.
        dismiss();
    }
}
