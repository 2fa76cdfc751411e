/*
 * Shows and edits the user's community profile. The stored phone, nickname and photo come from
 * "community_config". Avatar and nickname changes go to SocialApi and are saved locally only after
 * a code-200 reply, followed by an ItemWrapper event with code 119. Every Context comes from the
 * view, so the view must stay usable until callbacks finish. logout hands the whole
 * "community_config" store to destroyData and then posts events with codes 119, 117 and 133.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.CircleSettingsContract;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The constructor loads the stored profile at once, so the view must be ready for onSettingsSaved
 * when the presenter is built.
 */
public class ProfilePresenter {
    private CircleSettingsContract.View2 view;
    public ProfilePresenter(CircleSettingsContract.View2 view){
        this.view=view;
        loadProfile();
    }

    /**
     * The values are read in the order phone, nickname, photo but passed to the view as photo,
     * nickname, phone.
     */
    public void loadProfile() {
        String phone=SpUtils.readData(view.getContext(),"community_config","community_phone");
        String nickname=SpUtils.readData(view.getContext(),"community_config","community_nickname");
        String photo=SpUtils.readData(view.getContext(),"community_config","community_photo");
        view.onSettingsSaved(photo,nickname,phone);
    }

    /**
     * The picked image is re-encoded into a new JPEG beside the source file, named by
     * FileNameUtil, and that copy is what gets uploaded. On success the original path, not the
     * copy, is shown and stored.
     */
    public void uploadAvatar(final String path) {
        if (!FileUtils.fileExists(path)) {
            view.showError(view.getContext().getResources().getString(R.string.file_lost_prompt));
            return;
        }
        String token = SpUtils.readData(view.getContext(), "community_config", "community_token");
        if (TextUtils.isEmpty(token)) {
            EventBus.getDefault().post(new ItemWrapper(131, ""));
            return;
        }
        final File file;
        final String outPath=new File(path).getParentFile().getAbsolutePath()+File.separator
                +FileNameUtil.generateName()+".jpg";
        // The bitmap is written to outPath and recycled before the request starts, so only the
        // file on disk is used after this point.
        Bitmap bitmap= PictureUtil.loadBigPictureFromPath(path);
        PictureUtil.saveBitmap(outPath,bitmap);
        bitmap.recycle();
        file=new File(outPath);

        SocialApi.getInstance().uploadAvatar(token, file, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object result, Throwable error) {
                view.dismissToast();
        if (error == null) {
            //上传成功
            BaseBean bean = (BaseBean) result;
            if (bean.code == 200) {
                view.showAvatar(path);
                //本地保存
                SpUtils.writeData(view.getContext(), "community_config", "community_photo",path);
                EventBus.getDefault().post(new ItemWrapper(119, ""));
            } else {
                view.showError(bean.msg);
            }
        } else {
            view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
        }
    }
});
    }

    /**
     * The name is sent without any local check. A rejection arrives as a non-200 code, and its msg
     * is shown.
     */
    public void updateNickname(final String name) {
        String token= SpUtils.readData(view.getContext(), "community_config", "community_token");
        if(TextUtils.isEmpty(token)){
            EventBus.getDefault().post(new ItemWrapper(131,""));
            return;
        }
        SocialApi.getInstance().updateUserName(token, name, new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showToast("请稍候...");
            }

            @Override
            public void onDone(Object result, Throwable error) {
                view.dismissToast();
                if(error==null){
                    BaseBean bean= (BaseBean) result;
                    if(bean.code==200){
                        // The view and the stored nickname change only after the server accepts,
                        // so a failed rename leaves local data as it was.
                        view.showNotice(name);
                        //本地保存
                        SpUtils.writeData(view.getContext(), "community_config", "community_nickname",name);

                        EventBus.getDefault().post(new ItemWrapper(119,""));
                    }else {
                        view.showError(bean.msg);
                    }
                }else {
                    view.showError(view.getContext().getResources().getString(R.string.system_or_net_error));
                }
            }
        });
    }


    /**
     * Acts on the whole "community_config" store at once rather than on single keys. After that,
     * any presenter method that reads the token takes the empty-token path if the token is gone.
     * The events follow in the order 119, 117, 133, and onSaveSuccess comes last.
     */
    public void logout() {
        SpUtils.destroyData(view.getContext(), "community_config");
        EventBus.getDefault().post(new ItemWrapper(119, ""));
        EventBus.getDefault().post(new ItemWrapper(117, ""));
        EventBus.getDefault().post(new ItemWrapper(133, ""));
        view.onSaveSuccess();
    }

}
