/*
 * Edits one circle for a CircleEditContract view: renaming it, changing its intro, uploading a new
 * photo and loading its info. Each action validates its input, then calls SocialApi with a
 * callback whose onDone reports either the success callback for that action or an error; the three
 * edits also show a wait toast in onPre and dismiss it in onDone. A reply with code 200 counts as
 * success, any other code shows the server's msg, and a thrown error shows the shared network
 * error string. The community token is read from community_config once, in the constructor, and
 * reused by every call.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.social.community.contract.CircleEditContract.View2;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.FindCircleBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class CircleEditPresenter {

    private View2 view;
    private Context context;
    /**
     * Identifies the circle that every request targets; it is fixed for this presenter's lifetime.
     */
    private String circleId;

    /**
     * Read only in the constructor, so a token stored after this presenter is built is not seen
     * here. updatePhoto and loadCircleInfo stop when it is empty, while updateName and updateIntro
     * send it as it is.
     */
    private String token;

    public CircleEditPresenter(View2 view, Context context, String circleId) {
        this.view = view;
        this.token = SpUtils.readData(context, "community_config","community_token");
        this.circleId = circleId;
        this.context = context;
        initData();
    }

    public void initData() {
    }

    /**
     * Rejects an empty name locally with an error and makes no request. Otherwise it sends the
     * name with the value 1 and an empty intro, and on code 200 hands the same name back through
     * onNameUpdated.
     */
    public void updateName(final String name) {
        if(TextUtils.isEmpty(name)) {
            view.showError("请输入名称");
            return;
        }

        SocialApi.getInstance().updateCircle(token, circleId, name, 1, "", new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                // The toast is dismissed first so it goes away on every outcome, success, server
                // error or thrown error.
                view.dismissToast();
                if(throwable == null){
                    BaseBean bean = (BaseBean) t;
                    if(bean.code == 200) {
                        view.onNameUpdated(name);
                    }else{
                        view.showError(bean.msg);
                    }
                }else{
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    /**
     * Mirrors updateName for the intro: the call carries an empty name, the value 2 and the intro
     * text, and success returns the intro through onIntroUpdated.
     */
    public void updateIntro(final String introStr) {

        if(TextUtils.isEmpty(introStr)) {
            view.showError("请输入简介");
            return;
        }
        SocialApi.getInstance().updateCircle(token, circleId, "", 2, introStr, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                view.dismissToast();
                if(throwable == null){
                    BaseBean bean = (BaseBean) t;
                    if(bean.code == 200) {
                        view.onIntroUpdated(introStr);
                    }else{
                        view.showError(bean.msg);
                    }
                }else{
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    /**
     * Checks that the picture exists before checking the token, so a missing file shows the
     * file-lost error even when the token is empty. An empty token posts an ItemWrapper with code
     * 131 on the default EventBus instead of uploading.
     */
    public void updatePhoto(final String imagePath) {

        if(!FileUtils.fileExists(imagePath)) {
            view.showError(view.getContext().getResources().getString(R.string.file_lost_prompt));
            return;
        }

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131, ""));
            return;
        }

        // re-encode the picture as a compressed jpg next to the original before uploading
        String compressFileName = new File(imagePath).getParentFile().getAbsolutePath() + File.separator + FileNameUtil.generateName() + ".jpg";
        Bitmap bitmap = PictureUtil.loadBigPictureFromPath(imagePath);
        PictureUtil.saveBitmap(compressFileName, bitmap);
        // The bitmap is recycled right after saving because only the written jpg is uploaded and
        // the Bitmap is not used again.
        bitmap.recycle();
        File imageFile = new File(compressFileName);

        SocialApi.getInstance().uploadCircleImage(token, circleId, imageFile, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                view.dismissToast();
                if(throwable == null) {
                    BaseBean bean = (BaseBean) t;
                    if(bean.code == 200) {
                        // The compressed copy is what gets uploaded, but onPhotoUpdated receives
                        // the original imagePath the caller passed in.
                        view.onPhotoUpdated(imagePath);
                    }else{
                        view.showError(bean.msg);
                    }
                }else{
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }

    /**
     * Fetches the circle by id with no wait toast, since onPre is empty and nothing is dismissed.
     * On code 200 with data, the returned circle_id and site_id are stored under community_id and
     * community_site_id before onCircleInfoLoaded runs, so both are already written when the view
     * reacts; code 200 without data shows an error instead.
     */
    public void loadCircleInfo() {

        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131, ""));
            return;
        }
        SocialApi.getInstance().findCircleById(token, circleId, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }
            @Override
            public void onDone(Object t, Throwable throwable) {
                if(throwable == null) {
                    FindCircleBean bean = (FindCircleBean) t;
                    if(bean.code == 200) {
                        if(bean.getData() == null){
                            view.showError("未登录或无数据");
                            return;
                        }
                        SpUtils.writeData(context,  "community_config","community_id", bean.data.circle_id);
                        SpUtils.writeData(context,  "community_config","community_site_id", bean.data.site_id);
                        view.onCircleInfoLoaded(bean.getData());
                    }else{
                        view.showError(bean.msg);
                    }
                }else{
                    // This path resolves the error string through the stored context rather than
                    // view.getContext(), unlike the other error paths in this class.
                    view.showError(context.getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }


}
