/*
 * Presents share targets for a link and passes the chosen one to ShareSDK, or else opens or copies
 * the link. The constructor fixes the URL, title, fallback bitmap and image path. The optional
 * setters choose full-screen mode, copy-link mode, custom share text and a CircleMoment, and must
 * be called before the first show, where onCreate reads them. ButterKnife routes button taps to
 * onViewClick, which builds Platform.ShareParams with text from shareText or the URL and an image
 * from the moment when one is set, otherwise from the bitmap. Each share posts a moment event
 * through postShareEvent before it starts, and the dialog dismisses afterwards unless a client
 * check fails.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.R;

import java.io.File;
import java.util.HashMap;

public class ShareUrlDialog extends Dialog {

    /**
     * Filled by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    /**
     * Swapped to the link icon in copy-link mode by initLinkView.
     */
    @BindView(R.id.iv_link)
    ImageView ivLink;

    private String url;
    private String title;
    /**
     * Read once in onCreate, so it has to be set before the first show to have any effect.
     */
    private boolean fullScreen = true;
    /**
     * Read when the view is set up (icon and label) and again on each link tap (copy or open).
     * Changing it after showing changes the action but not the label.
     */
    private boolean copyLinkMode = false;
    private Context context;
    /**
     * Used as image data whenever no moment supplies an image URL or path.
     */
    private Bitmap bitmap;
    /**
     * Used only by the QZone share, and only when no moment is set.
     */
    private String imagePath;
    /**
     * When null or empty, every share sends the URL as its text.
     */
    private String shareText;

    public ShareUrlDialog(Context context, String linkUrl, String title, Bitmap bitmap, String imagePath) {
        super(context);
        this.context = context;
        this.url = linkUrl;
        this.title = title;
        this.bitmap = bitmap;
        this.imagePath = imagePath;
    }

    /**
     * When set, share images come from its thumbnails or icon, an analytics event records the
     * channel, and postShareEvent broadcasts it.
     */
    private CircleMoment moment;

    public void setMoment(CircleMoment moment) {
        this.moment = moment;
    }

    public void setCopyLinkMode(boolean copyLinkMode) {
        this.copyLinkMode = copyLinkMode;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setShareText(String text){
        shareText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.dialog_share_h5);
        // Must follow setContentView so that the bound views and the @OnClick targets exist.
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        initLinkView();
    }

    /**
     * Clears the window background. In copy-link mode it also swaps the link button's icon and
     * relabels the text beside it for copying.
     */
    private void initLinkView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        if (copyLinkMode) {
            ivLink.setImageResource(R.drawable.btn_share_link);
            TextView tvOpenbrower = (TextView) findViewById(R.id.tv_open_browser);
            tvOpenbrower.setText("复制链接");
        }
    }

    @OnClick(R.id.iv_cancel)
    void setClick(View view) {
        dismiss();
    }

    /**
     * Broadcasts the moment on the default EventBus, wrapped with code 1005, and does nothing
     * without a moment. Callers invoke it before share() starts, so it fires whatever the later
     * share result is.
     */
    private void postShareEvent(){
        if (moment==null) return;
        org.greenrobot.eventbus.EventBus.getDefault().post(new ItemWrapper(1005, moment));
    }
    /**
     * Image choice for a moment: the first thumbnail when the list is non-empty, else the post
     * icon when post_type is 2, else the bitmap. For example, a moment with no thumbnails and
     * post_type 2 shares its icon URL. A return on a missing client skips the final dismiss, so
     * the dialog stays open.
     */
    @OnClick({R.id.iv_weibo, R.id.iv_wechat, R.id.iv_qqzone, R.id.iv_qq, R.id.iv_link})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_weibo:
                // This button checks for the Wechat client and shares a webpage to the
                // WechatMoments platform, logging the channel named in its event call.
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }
                final Platform.ShareParams weChatMomentShareParams = new Platform.ShareParams();
                weChatMomentShareParams.setTitle(title);
                weChatMomentShareParams.setTitleUrl(url);
                // TextUtils.isEmpty treats null and empty alike, so the URL becomes the text in
                // both cases.
                if (TextUtils.isEmpty(shareText)){
                    weChatMomentShareParams.setText(url);
                }else {
                    weChatMomentShareParams.setText(shareText);
                }
                if(moment!=null) {
                    TalkingDataConstants.onEvent(context,"圈子动态","分享渠道:微博");
                    if (moment.getPost_att_thum() != null && moment.getPost_att_thum().size() != 0) {
                        weChatMomentShareParams.setImageUrl(moment.getPost_att_thum().get(0));
                    } else {
                        if (moment.getPost_type() == 2) {
                            weChatMomentShareParams.setImageUrl(moment.getPost_icon());
                        } else {
                            weChatMomentShareParams.setImageData(bitmap);
                        }
                    }
                }else {
                    weChatMomentShareParams.setImageData(bitmap);
                }
                weChatMomentShareParams.setUrl(url);
                weChatMomentShareParams.setSite(title);
                weChatMomentShareParams.setSiteUrl("");
                // SHARE_WEBPAGE shares the page URL together with the title, text and image set
                // above.
                weChatMomentShareParams.setShareType(Platform.SHARE_WEBPAGE);

                Platform weChatMoment = ShareSDK.getPlatform(WechatMoments.NAME);
                // Callbacks only show a toast through the stored context and touch no dialog
                // views.
                weChatMoment.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {// 回调信息，可以在这里获取详细的分享失败的信息
                        ToastUtils.showShortToast(context, "分享失败");
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                        ToastUtils.showShortToast(context, "分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(context, "取消分享");
                    }
                });
                postShareEvent();
                weChatMoment.share(weChatMomentShareParams);
                break;
            case R.id.iv_wechat:
                // Same steps as the previous case, but the parameters go to the Wechat chat
                // platform.
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    ToastUtils.showShortToast(context, "请安装微信客户端");
                    return;
                }else {
                    final Platform.ShareParams weChatMomentShareParams1 = new Platform.ShareParams();
                    weChatMomentShareParams1.setTitle(title);
                    weChatMomentShareParams1.setTitleUrl(url);
                    if (TextUtils.isEmpty(shareText)){
                        weChatMomentShareParams1.setText(url);
                    }else {
                        weChatMomentShareParams1.setText(shareText);
                    }
                    if(moment!=null){
                        TalkingDataConstants.onEvent(context,"圈子动态","分享渠道:微信");
                        if (moment.getPost_att_thum()!=null&&moment.getPost_att_thum().size()!=0){
                            weChatMomentShareParams1.setImageUrl(moment.getPost_att_thum().get(0));
                        }else {
                            if (moment.getPost_type()==2){
                                weChatMomentShareParams1.setImageUrl(moment.getPost_icon());
                            }else {
                                weChatMomentShareParams1.setImageData(bitmap);
                            }
                        }
                    }else {
                        weChatMomentShareParams1.setImageData(bitmap);
                    }
                    weChatMomentShareParams1.setUrl(url);
                    weChatMomentShareParams1.setSite(title);
                    weChatMomentShareParams1.setSiteUrl("");
                    weChatMomentShareParams1.setShareType(Platform.SHARE_WEBPAGE);

                    Platform weChatMoment1 = ShareSDK.getPlatform(Wechat.NAME);
                    weChatMoment1.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {// 回调信息，可以在这里获取详细的分享失败的信息
                            ToastUtils.showShortToast(context, "分享失败");
                        }

                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                            ToastUtils.showShortToast(context, "分享成功");
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            ToastUtils.showShortToast(context, "取消分享");
                        }
                    });
                    postShareEvent();
                    weChatMoment1.share(weChatMomentShareParams1);
                }
                break;
            case R.id.iv_qqzone://qq空间
                // The QZone share is gated on the QQ client being installed.
                Platform qZoon = ShareSDK.getPlatform(QQ.NAME);
                if (!qZoon.isClientValid()){
                    ToastUtils.showShortToast(context, "请安装QQ客户端");
                    return;
                }

                Platform.ShareParams qZoom=new Platform.ShareParams();
                qZoom.setTitle(title);
                qZoom.setTitleUrl(url);
                if (TextUtils.isEmpty(shareText)){
                    qZoom.setText(url);
                }else {
                    qZoom.setText(shareText);
                }
                if(moment!=null) {
                    TalkingDataConstants.onEvent(context,"圈子动态","分享渠道:QQ空间");
                    if (moment.getPost_att_thum() != null && moment.getPost_att_thum().size() != 0) {
                        qZoom.setImageUrl(moment.getPost_att_thum().get(0));
                    } else {
                        if (moment.getPost_type() == 2) {
                            qZoom.setImageUrl(moment.getPost_icon());
                        } else {
                            // A moment without thumbnails that is not post_type 2 falls back to a
                            // fixed PNG under FilePathManager.ROOT_DIRECTORY_PATH, not to the
                            // bitmap.
                            qZoom.setImagePath(FilePathManager.ROOT_DIRECTORY_PATH + File.separator + "onemovi_logo_square.png");
                        }
                    }
                }else {
                    // Without a moment, both the bitmap and imagePath are set.
                    qZoom.setImageData(bitmap);
                    qZoom.setImagePath(imagePath);
                }
                qZoom.setUrl(url);
                qZoom.setSite(title);
                qZoom.setSiteUrl("");

                // The parameters go to the QZone platform, not to the QQ platform used for the
                // client check, and no share type is set here.
                Platform qZoomPlat = ShareSDK.getPlatform(QZone.NAME);
                qZoomPlat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {// 回调信息，可以在这里获取详细的分享失败的信息
                        ToastUtils.showShortToast(context, "分享失败");
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                        ToastUtils.showShortToast(context, "分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(context, "取消分享");
                    }
                });
                postShareEvent();
                qZoomPlat.share(qZoom);
                break;
            case R.id.iv_qq://qq分享
                // This case has no client check, and no URL, site or share type is set, so only
                // the title, title URL, text and image reach QQ.
                Platform platformqq = ShareSDK.getPlatform(QQ.NAME);
                Platform.ShareParams qqShareParams = new Platform.ShareParams();
                qqShareParams.setTitle(title);
                qqShareParams.setTitleUrl(url);
                if (TextUtils.isEmpty(shareText)){
                    qqShareParams.setText(url);
                }else {
                    qqShareParams.setText(shareText);
                }
                if(moment!=null) {
                    TalkingDataConstants.onEvent(context,"圈子动态","分享渠道:QQ");
                    if (moment.getPost_att_thum() != null && moment.getPost_att_thum().size() != 0) {
                        qqShareParams.setImageUrl(moment.getPost_att_thum().get(0));
                    } else {
                        if (moment.getPost_type() == 2) {
                            qqShareParams.setImageUrl(moment.getPost_icon());
                        } else {
                            qqShareParams.setImageData(bitmap);
                        }
                    }
                }else {
                    qqShareParams.setImageData(bitmap);
                }
                platformqq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {// 回调信息，可以在这里获取详细的分享失败的信息
                        ToastUtils.showShortToast(context, "分享失败");
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                        ToastUtils.showShortToast(context, "分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(context, "取消分享");
                    }
                });
                postShareEvent();
                platformqq.share(qqShareParams);
                break;
            case R.id.iv_link:
                //创建隐式Intent,用于打开网页
                if (copyLinkMode) {
                    // Copy mode puts the URL on the clipboard, posts the moment event, then
                    // returns after its own dismiss, skipping the one at the end.
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(url);
                    postShareEvent();
                    ToastUtils.showShortToast(context, "已复制到剪贴板");
                    dismiss();
                    return;
                }
                // Otherwise the URL opens in whichever app handles ACTION_VIEW; this path posts no
                // moment event.
                Intent linkIntent = new Intent();
                linkIntent.setAction(Intent.ACTION_VIEW);
                linkIntent.setData(Uri.parse(url));
                // startActivity throws when no app can handle the URL. The exception is caught and
                // reported by toast and log, and the dialog still dismisses below.
                try {
                    getContext().startActivity(linkIntent);
                } catch (Exception e) {
                    ToastUtils.showShortToast(getContext(), "数据不存在");
                    LogUtil.e("打开出彩号失败：" + e.getMessage());
                }
                break;
        }
        // Reached by every case that breaks, so a started share or an opened link closes the
        // dialog.
        dismiss();
    }
}
