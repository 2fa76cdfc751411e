package com.solmedex.omsdk.modules.social.community.contract;

import android.content.Context;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;

public class CircleSettingsContract {

    /**
     * onSettingsSaved hands back the site code, site id and QR URL; onSaveSuccess carries nothing.
     */
    public interface View2 extends ReleaseCallback {
        Context getContext();
        void showError(String message);
        void onSettingsSaved(String siteCode, String siteId, String qrUrl);
        void showNotice(String message);
        void onSaveSuccess();
        void showToast2(String message);
    }


}
