/*
 * Declares the view callbacks CircleEditPresenter drives: loadCircleInfo delivers a
 * CircleInfoBean, each successful edit echoes back the new name, intro or original photo path, and
 * failures arrive as text.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import android.content.Context;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;

public class CircleEditContract {

    public interface View2 extends ReleaseCallback {

        Context getContext();

        void showError(String message);

        void onCircleInfoLoaded(CircleInfoBean data);

        void onNameUpdated(String name);

        void onIntroUpdated(String intro);

        void onPhotoUpdated(String imagePath);
    }
}
