/*
 * Creates a circle in two steps for a CreateCircleContract view: uploadCircleImage compresses and
 * uploads a cover picture and reports its URL, and createCircle sends the name, intro, cover URL
 * and category and reports the new circle id. The cover URL given to createCircle is whatever the
 * caller passes; nothing here links the two calls. Each method reads the community token from
 * community_config on every call and posts an ItemWrapper with code 131 instead of making a
 * request when it is empty.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.social.community.contract.CreateCircleContract.View2;
import com.solmedex.omsdk.net.beans.CreateYoyaCircleBean;
import com.solmedex.omsdk.net.beans.community.UploadImgBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class CreateCirclePresenter {

    private View2 view;


    public CreateCirclePresenter(View2 view) {
        this.view = view;
    }


    /**
     * Checks the token before the file, so with an empty token the code-131 post wins over the
     * missing-file error.
     */
    public void uploadCircleImage(final String imagePath) {

        String token = SpUtils.readData(view.getContext(),"community_config", "community_token");
        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131, ""));
            return;
        }

        if(!FileUtils.fileExists(imagePath)) {
            view.showError("图片不存在");
            return;
        }
        // re-encode the picture as a temporary compressed jpg, removed once the upload is done
        String compressFileName = new File(imagePath).getParentFile().getAbsolutePath() + File.separator + FileNameUtil.generateName() + ".jpg";
        Bitmap bitmap = PictureUtil.loadBigPictureFromPath(imagePath);
        PictureUtil.saveBitmap(compressFileName, bitmap);
        bitmap.recycle();

        // The temporary compressed copy, not imagePath, is the file sent.
        SocialApi.getInstance().uploadCircleCover(token, "", new File(compressFileName), new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {

                // Deletes the temporary jpg before the toast is dismissed, on every outcome
                // including failures; the exists check skips the delete when the file is already
                // gone.
                if(new File(compressFileName).exists()){
                    new File(compressFileName).delete();
                }

                view.dismissToast();
                if(throwable == null) {
                    UploadImgBean bean = (UploadImgBean) t;
                    if(bean.code == 200) {
                        // String concatenation turns the data into text; a null data yields the
                        // string "null".
                        String imageUrl = "" + bean.data;
                        view.onImageUploaded(imageUrl);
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
     * Sends the four values without local checks; only the token is validated here.
     */
    public void createCircle(String circleName, String circleIntro, String coverUrl, String circleCategory) {
        String token = SpUtils.readData(view.getContext(),"community_config", "community_token");
        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131, ""));
            return;
        }
        SocialApi.getInstance().createCircle(token, circleName, circleIntro, coverUrl, circleCategory, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object t, Throwable throwable) {
                view.dismissToast();
                if(throwable == null) {
                    CreateYoyaCircleBean bean = (CreateYoyaCircleBean) t;
                    if(bean.code == 200) {
                        // A non-empty site_code from the reply is posted as an ItemWrapper with
                        // code 125 before onCircleCreated receives circle_id, the same post
                        // CircleSearchPresenter makes after a join.
                        if(!TextUtils.isEmpty(bean.data.site_code)) {
                            EventBus.getDefault().post(new ItemWrapper(125, bean.data.site_code));
                        }
                        view.onCircleCreated(bean.data.circle_id);
                    }else{
                        view.showError(bean.msg);
                    }
                }else{
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }
}
