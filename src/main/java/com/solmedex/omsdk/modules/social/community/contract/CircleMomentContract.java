/*
 * Declares the callbacks for a feed of CircleMoment items: a single load and a list load, a
 * separate signal that loading has finished, the statistics data, error text, and separate notices
 * for a moment that changed, was updated or was removed.
 */
package com.solmedex.omsdk.modules.social.community.contract;

import com.solmedex.omsdk.modules.social.community.view.ReleaseCallback;
import com.solmedex.omsdk.net.beans.CircleMyStaticticsBean;
import com.solmedex.omsdk.net.beans.community.CircleMoment;

import java.util.List;

public class CircleMomentContract {

    /**
     * Callbacks for a moment feed; onMomentUpdated also gives the like type, while
     * onMomentChanged passes only the moment.
     */
    public interface View2 extends ReleaseCallback {

        void showError(String message);
        void onMomentLoaded(CircleMoment moment);
        void onMomentsLoaded(List<CircleMoment> moments);
        void onLoadFinished();

        void onStatisticsLoaded(CircleMyStaticticsBean.Data data);

        void onMomentChanged(CircleMoment moment);

        void onMomentUpdated(int type, CircleMoment moment);

        void onMomentRemoved(CircleMoment circleMoment);
    }
}
