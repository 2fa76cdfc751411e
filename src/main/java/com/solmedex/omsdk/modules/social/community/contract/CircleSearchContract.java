/*
 * Declares the callbacks CircleSearchPresenter drives: a found CircleInfoBean, a join success, a
 * separate path for a join reply with code 401, error text, and the Context it reads from.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import android.content.Context;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;

public class CircleSearchContract {

    public interface View2 extends ReleaseCallback {

        Context getContext();

        void showError(String message);

        void onCircleFound(CircleInfoBean data);

        void onJoinSuccess();

        void onUnauthorized();

    }
}
