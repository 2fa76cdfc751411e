/*
 * Declares callbacks for a view receiving circle data: a single basic circle, a full
 * CircleInfoBean, error text, and a first list and a further list through separate callbacks, so
 * the view can tell an initial result from a later one.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;

import java.util.List;

public class CircleListContract {

    public interface View2 extends ReleaseCallback {
        void onCircleLoaded(CircleBasicInfoBean circle);
        void onCircleInfoLoaded(CircleInfoBean data);
        void showError(String msg);
        void onCirclesLoaded(List<CircleBasicInfoBean> found);
        void onMoreCirclesLoaded(List<CircleBasicInfoBean> more);

    }
}
