/*
 * Declares callbacks for a view that shows circles: it receives a list of CircleBasicInfoBean,
 * error text, and a signal with no data after a successful exit.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;

import java.util.List;

public class CircleJoinedContract {

    public interface View2 extends ReleaseCallback {

        void showError(String message);
        void showCircles(List<CircleBasicInfoBean> circles);
        void onExitSuccess();
    }
}
