/*
 * Declares the callbacks a view implements to receive a loaded CircleInfoBean, a bare notice that
 * the circle was updated, and error text, plus the Context it supplies.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import android.content.Context;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;

public class CircleDetailContract {

    public interface View2 extends ReleaseCallback {

        Context getContext();

        void showError(String message);

        void onCircleInfoLoaded(CircleInfoBean data);

        void onCircleUpdated();

    }
}
