/*
 * Drives StationSearchView: searches stations on the server, follows and unfollows them through
 * the local DAO, lists stored stations and refreshes each one against server detail. An in-memory
 * copy of the stored stations, filled in the background at construction, backs isFollowed and is
 * updated by follow and unfollow under the presenter's own monitor. loadFollowed and
 * refreshStations read the DAO directly and leave that copy as it is.
 */
package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.beans.RadioStationApiRespBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationListPresenterImpl implements StationListPresenter {

    /**
     * Search text equal to this, ignoring case and outer spaces, only hides the empty state and
     * sends no request.
     */
    private final String dialCode = "*#1024#";
    private StationSearchView view;
    /**
     * Guarded by this presenter's monitor, not by the list as in RadioStationRepositoryImpl.
     */
    private List<RadioStationModel> stations = new ArrayList<RadioStationModel>();

    public StationListPresenterImpl(StationSearchView view) {
        this.view = view;
        loadStations();
    }

    private void loadStations() {

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {

                RadioStationDao dao = LocalDataManager.getInstance().getRadioStationDao();
                // The DAO is read outside the lock; only the swap of contents holds it.
                List<RadioStationModel> all = dao.queryAll();
                synchronized (StationListPresenterImpl.this) {
                    stations.clear();
                    stations.addAll(all);
                }
                return null;
            }
        }, null);
    }

    /**
     * 判断电台是否已经添加
     */
    @Override
    public synchronized boolean isFollowed(RadioStationModel station) {

        // Until the background load finishes the list is empty and every station counts as not
        // followed. Ids match ignoring case.
        if (stations == null || stations.size() == 0) {
            return false;
        }

        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).getId().equalsIgnoreCase(station.getId())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void loadFollowed() {

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {

            @Override
            public Object run() {
                List<RadioStationModel> radioStationList = new ArrayList<RadioStationModel>();
                RadioStationDao dao = LocalDataManager.getInstance().getRadioStationDao();
                radioStationList = dao.queryAll();
                try {
                    // Delivery is held back by at least 500 ms; an interrupt is swallowed and the
                    // list is still returned.
                    Thread.sleep(500);
                } catch (Exception e) {

                }
                return radioStationList;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {

            }

            @Override
            public void onError(Throwable throwable) {
                view.hideLoading();
            }

            @Override
            public void onDone(Object result) {

                List<RadioStationModel> radioStationList = (List<RadioStationModel>) result;
                view.showStations(radioStationList);
            }
        });
    }

    @Override
    public void unfollowStation(RadioStationModel station, int position) {

        // Deletes by the station object with no selection map and drops it from the stations
        // list.
        LocalDataManager.getInstance().getRadioStationDao().delete(station, null);
        // Walks from the end so remove(i) does not shift entries still to be checked; every entry
        // whose id matches in any case is removed.
        synchronized (this) {
            for (int i = stations.size() - 1; i >= 0; i--) {
                if (stations.get(i).getId().equalsIgnoreCase(station.getId())) {
                    stations.remove(i);
                }
            }
        }
        view.removeStation(station, position);
    }

    // Whether the search text is the hidden dial code
    private boolean isDialCode(String station) {

        if (StringUtils.isEmpty(station)) return false;

        // Trims before comparing, so input such as " *#1024# " still matches.
        if (dialCode.equalsIgnoreCase(station.toString().trim())) {
            return true;
        }

        return false;
    }

    private void hideEmptyState() {

        if (view != null)
            view.hideEmptyState();
    }

    @Override
    public void searchStations(String station) {

        if (StringUtils.isEmpty(station)) {
            view.showResults();
            view.showStations(new ArrayList<RadioStationModel>());
            return;
        }

        if (isDialCode(station)) {
            hideEmptyState();
            return;
        }

        RadioApiClient.getInstance().getStationInfo(station.trim(), "", new NetTaskCallBack() {
            @Override
            public void onPre() {

                view.showStatus("搜索中");
            }

            @Override
            public void onDone(Object o, Throwable e) {
                // Loading is hidden first for every reply. A 200 with stations shows them; a 200
                // with none, or any other code, shows the empty state; a reply of another type
                // changes nothing else.
                view.hideLoading();
                if (o instanceof RadioStationApiRespBean) {
                    RadioStationApiRespBean resp = (RadioStationApiRespBean) o;

                    if (resp.code == 200 && resp.toRadioStationList().size() != 0) {
                        view.showResults();
                        view.showStations(resp.toRadioStationList());

                    } else {

                        view.showEmptyState();
                    }
                }
            }
        });
    }

    /**
     * The whole method holds the monitor, including the DAO insert and the view call. As in the
     * repository, event 2 is posted when the list was empty before this add and 4 otherwise; a
     * duplicate station is added again.
     */
    @Override
    public synchronized void followStation(RadioStationModel station) {

        station.setFollowTime(DateTimeUtils.getStringDate());
        LocalDataManager.getInstance().getRadioStationDao().insert(station);
        if (stations.size() == 0) {
            EventBus.getDefault().post(new ItemWrapper(2, ""));
        } else {
            EventBus.getDefault().post(new ItemWrapper(4, ""));
        }
        stations.add(0, station);
        view.showFollowSuccess();
    }

    @Override
    public void refreshStations() {

        List<RadioStationModel> radioStations = new ArrayList<RadioStationModel>();
        radioStations.addAll(LocalDataManager.getInstance().getRadioStationDao().queryAll());

        // finalCount is the total to wait for; count is a one-element array because the callbacks
        // can only capture final locals, and each finished station bumps it. The DAO is re-read
        // and shown once it reaches finalCount.
        final int finalCount = radioStations.size();
        final int[] count = {0};

        // With no stations the empty state is shown and the loop does not run, so showStations is
        // never called.
        if (finalCount == 0) {

            view.showEmptyState();
        }

        for (int i = 0; i < finalCount; i++) {
            final RadioStationModel station = radioStations.get(i);
            // The station with this fixed id is not requested and counts as done at once. Example:
            // with three stations, one of them this id, count becomes 1 here, and the two server
            // replies bring it to 3, the last one showing the list.
            if (station.getId().equalsIgnoreCase("yoya_radio_station")) {
                count[0]++;
                if (count[0] == finalCount) {
                    view.showStations(LocalDataManager.getInstance().getRadioStationDao().queryAll());
                }
                continue;
            }

            RadioApiClient.getInstance().getRadioStation(station.getId(), new NetTaskCallBack() {
                @Override
                public void onPre() {

                }

                @Override
                public void onDone(Object o, Throwable e) {

                    if (e == null) {
                        count[0]++;

                        RadioStadionByIdBean bean = (RadioStadionByIdBean) o;

                        // An empty server modify_time, or one equal to the stored value, leaves
                        // the row alone; any other value replaces the row, matched by rs_id, with
                        // the server's version while keeping the local follow time.
                        if (StringUtils.isEmpty(bean.data.modify_time)) {
                            LogUtil.d("=== no modify ");

                        } else if (bean.data.modify_time.equalsIgnoreCase(station.getModifyTime())) {

                            LogUtil.d("=== has modify ");

                        } else {

                            LogUtil.d("===  modify ");
                            RadioStationModel mstation = bean.toRadioStation();
                            mstation.setFollowTime(station.getFollowTime());
                            Map<String, Object> selection = new HashMap<String, Object>();
                            selection.put("rs_id", mstation.getId());
                            LocalDataManager.getInstance().getRadioStationDao().update(mstation, selection);
                        }

                        if (count[0] == finalCount) {
                            view.showStations(LocalDataManager.getInstance().getRadioStationDao().queryAll());
                        }

                    } else {
                        // A failed request still counts, so one error does not stop the final
                        // showStations.
                        count[0]++;

                        if (count[0] == finalCount) {
                            view.showStations(LocalDataManager.getInstance().getRadioStationDao().queryAll());
                        }
                    }

                }
            });
        }
    }

}
