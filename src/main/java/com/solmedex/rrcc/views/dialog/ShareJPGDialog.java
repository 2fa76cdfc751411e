/*
 * Shows a full-screen share sheet for one image file and sends it through ShareSDK to QQ, QZone,
 * WeChat or WeChat Moments. onCreate inflates dialog_share, binds its views, makes the window fill
 * the screen with a transparent background, and hides the link row. Each icon click checks that
 * the matching client is installed, builds image share params from imagePath, attaches a listener
 * that reports the outcome as toasts, and calls share. The dialog then closes. When the client is
 * missing, a toast is shown and the sheet stays open.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.solmedex.rrcc.R;

import java.util.HashMap;

public class ShareJPGDialog extends Dialog {

    /**
     * siteName and siteUrl are used only by the QZone share, as its site and site URL params.
     */
    private String siteName = "人人出彩";
    private String siteUrl = "http://share.example/";

    /**
     * The construction context is kept so that toasts from ShareSDK callbacks still have a context
     * after the dialog is dismissed.
     */
    private Context context;
    private String imagePath;

    /**
     * imagePath is passed unchanged as the image path to every platform; nothing here checks that
     * it exists.
     */
    public ShareJPGDialog(Context context, String imagePath) {
        super(context);
        this.context = context;
        this.imagePath = imagePath;
    }

    /**
     * All of these bindings are resolved against dialog_share when ButterKnife.bind runs in
     * onCreate.
     */
    @BindView(R.id.ll_qr)
    LinearLayout llQr;
    @BindView(R.id.ll_tip)
    LinearLayout llTip;

    @BindView(R.id.iv_qq)
    ImageView ivQq;
    @BindView(R.id.iv_qqzone)
    ImageView ivQqzone;
    @BindView(R.id.iv_qr)
    ImageView ivQr;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_weibo)
    ImageView ivWeibo;
    @BindView(R.id.iv_link)
    ImageView ivLink;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.lly_link)
    LinearLayout llyLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // ButterKnife.bind must follow setContentView so that the annotated ids exist in the
        // inflated view tree.
        ButterKnife.bind(this);

        //设置布局充满屏幕
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);

        //设置透明背景
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());

        // INVISIBLE hides the link row but keeps its space in the layout, so the other icons do
        // not shift as they would with GONE.
        llyLink.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.iv_cancel)
    void setClick(View v) {
        dismiss();
    }

    @OnClick({R.id.iv_qqzone, R.id.iv_wechat, R.id.iv_weibo, R.id.iv_qq})
    void onViewClick(View view) {
        //判断本地客户端后分享
        switch (view.getId()) {
            // QQ receives only the image path, with no share type set, unlike the two WeChat
            // cases, which set SHARE_IMAGE.
            case R.id.iv_qq: {
                Platform wxfd = ShareSDK.getPlatform(QQ.NAME);
                if (!wxfd.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setImagePath(imagePath);
                Platform weibo = ShareSDK.getPlatform(QQ.NAME);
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
            case R.id.iv_qqzone: {
                // Installation is checked on the QQ platform, while the image is shared to QZone
                // with the site name and URL added.
                Platform wxfd = ShareSDK.getPlatform(QQ.NAME);
                if (!wxfd.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setImagePath(imagePath);
                sp.setSite(siteName);
                sp.setSiteUrl(siteUrl);
                Platform weibo = ShareSDK.getPlatform(QZone.NAME);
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
            // The check and the share both use the Wechat platform, sending the image as
            // SHARE_IMAGE.
            case R.id.iv_wechat: {
                Platform wxfd = ShareSDK.getPlatform(Wechat.NAME);
                if (!wxfd.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setImagePath(imagePath);
                sp.setShareType(Platform.SHARE_IMAGE);
                Platform weibo = ShareSDK.getPlatform(Wechat.NAME);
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
            // The iv_weibo icon shares to WeChat Moments. Both the client check and the share use
            // that platform.
            case R.id.iv_weibo: {
                Platform wxfd = ShareSDK.getPlatform(WechatMoments.NAME);
                if (!wxfd.isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setImagePath(imagePath);
                sp.setShareType(Platform.SHARE_IMAGE);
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
                break;
            }
        }
        // Reached only through break after share is called; the early returns for a missing client
        // skip it.
        dismiss();
    }
}
