/*
 * Declares the callbacks CreateCirclePresenter drives: the uploaded cover's URL, the new circle's
 * id, error text, and the Context used to read the stored token.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import android.content.Context;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;

public class CreateCircleContract {

    public interface View2 extends ReleaseCallback {

        Context getContext();

        void showError(String errorMsg);

        void onImageUploaded(String imageUrl);

        void onCircleCreated(String circleId);

    }
}
