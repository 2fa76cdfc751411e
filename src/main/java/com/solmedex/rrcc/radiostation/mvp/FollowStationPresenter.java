/*
 * Keeps the user's followed radio stations in step between a local database table and a view that
 * lists recommended stations. Recommendation replies from the network are checked against the
 * stored stations, so already-followed entries are flagged before display. Follow toggles first
 * fetch the full station by id, then insert or delete it locally, post an event bus notice on
 * follow, and tell the view which list position changed. followedStations is an in-memory copy of
 * the table that refreshFollowedStations reloads, and several methods reread it before use.
 */
package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowStationPresenter implements PlaybackView {
    SearchRecommendView view;
    /**
     * Copy of the stored stations: refreshFollowedStations replaces its contents, followStation
     * prepends to it and unfollowStation removes from it.
     */
    private List<RadioStationModel> followedStations = new ArrayList<>();
    public FollowStationPresenter(SearchRecommendView view) {
        this.view = view;
    }

    @Override
    public void loadRecommendations(int count, int page) {
        // page is not used. Only a RadioStationsSearchRecommendBean reply reaches the view;
        // any other non-null content is ignored.
        RadioApiClient.getInstance().getRecommendStations(count, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                // A null reply means there are no recommendations, so the view shows its empty
                // state.
                if (content == null) {
                    view.showEmpty();
                } else if (content instanceof RadioStationsSearchRecommendBean) {
                    RadioStationsSearchRecommendBean data = (RadioStationsSearchRecommendBean) content;
                    refreshFollowedStations();
                    if (followedStations.size() > 0) {
                        refreshFollowedStations();
                        // Mark recommended stations that are already followed
                        for (int i = 0; i < followedStations.size(); i++) {
                            for (int j = 0; j < data.data.size(); j++) {
                                // Uses exact, case-sensitive equals between the stored id and each
                                // recommendation's sid, unlike isFollowed. Every pair is compared:
                                // 2 stored stations against 3 recommendations is 6 checks.
                                if (followedStations.get(i).getId().equals(data.data.get(j).sid)) {
                                    data.data.get(j).is_concern = true;
                                }
                            }
                        }
                    }
                    // Passes the same list whose is_concern flags were just set, so followed
                    // entries can be drawn as followed.
                    view.showRecommendations(data.data);
                }
            }
        });
    }

    /**
     * Rereads the whole table from the DAO on each call, clearing first so entries are not
     * doubled.
     */
    public void refreshFollowedStations() {
        RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
        followedStations.clear();
        followedStations.addAll(radioStationDao.queryAll());
    }

    @Override
    public void toggleFollow(String stationId, final boolean followed, final int position) {
        // followed true unfollows the station and false follows it. On an error
        // nothing is done and the view is not told.
        RadioApiClient.getInstance().getRadioStation(stationId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                if (ex == null) {
                    // The station model is built from the fetched bean, so the DAO stores a full
                    // record and not just the id passed in.
                    RadioStadionByIdBean bean = (RadioStadionByIdBean) content;
                    RadioStationModel radioStationModel = bean.toRadioStation();
                    if (followed) {
                        unfollowStation(radioStationModel, position);
                    } else {
                        followStation(radioStationModel, position);
                    }
                }
            }
        });
    }

    @Override
    public void fetchStation(String stationId, int position) {
        RadioApiClient.getInstance().getRadioStation(stationId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                if (ex == null) {
                    RadioStadionByIdBean bean = (RadioStadionByIdBean) content;
                    RadioStationModel radioStationModel = bean.toRadioStation();
                    // Hands the fetched station to the view. On an error the view is not told
                    // anything.
                    view.onStationClicked(radioStationModel);
                }
            }
        });
    }

    /**
     * Reloads the table first, then compares ids ignoring case, so stored "ab12" matches "AB12".
     * An empty table gives false.
     */
    public boolean isFollowed(RadioStationModel radioStationModel) {
        refreshFollowedStations();
        if (followedStations == null || followedStations.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < followedStations.size(); i++) {
                if (followedStations.get(i).getId().equalsIgnoreCase(radioStationModel.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void followStation(RadioStationModel radioStationModel, int position) {
        // Returning early keeps duplicates out of the table and stops a second event and view
        // update.
        if (isFollowed(radioStationModel)) {
            return;
        }
        radioStationModel.setFollowTime(DateTimeUtils.getStringDate());
        RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
        radioStationDao.insert(radioStationModel);
        // isFollowed reloaded the list before the insert, so size zero here means this is the
        // first followed station. That case posts ItemWrapper type 2; any other count posts type
        // 4.
        if (followedStations.size() == 0) {
            EventBus.getDefault().post(new ItemWrapper(2, ""));
        } else {
            EventBus.getDefault().post(new ItemWrapper(4, ""));
        }
        // The newest follow goes to the front without rereading the table.
        followedStations.add(0, radioStationModel);
        view.onFollowChanged(true, position);
    }

    public void unfollowStation(RadioStationModel radioStationModel, int position) {
        RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
        radioStationDao.delete(radioStationModel, null);
        // The loop keeps the last matching index, and only that one entry is removed.
        int pos = -1;
        for (int i = 0; i < followedStations.size(); i++) {
            if (followedStations.get(i).getId().equalsIgnoreCase(radioStationModel.getId())) {
                pos = i;
            }
        }
        if (pos != -1) {
            followedStations.remove(pos);
        }
        // The view is told false whether or not a matching entry was found in the list.
        view.onFollowChanged(false, position);
    }

}
