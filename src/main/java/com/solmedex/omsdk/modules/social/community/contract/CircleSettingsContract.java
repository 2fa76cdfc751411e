package com.solmedex.omsdk.modules.social.community.contract;

import android.content.Context;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;

public class CircleSettingsContract {

    /**
     * onSettingsSaved hands back the photo path, nickname and phone; onSaveSuccess carries nothing.
     */
    public interface View2 extends ReleaseCallback {
        Context getContext();
        void showError(String message);
        void onSettingsSaved(String photoPath, String nickName, String phone);
        void showNotice(String message);
        void onSaveSuccess();
        void showAvatar(String path);
    }


}
