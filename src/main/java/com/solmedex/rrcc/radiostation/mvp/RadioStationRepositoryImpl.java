/*
 * Gathers station data from preferences, an ACache file cache, the local station DAO and
 * RadioApiClient, and reports results through RadioStationView. An in-memory copy of the stored
 * stations is filled in the background at construction and refilled by loadAllStations; isFollowed
 * reads it and followStation prepends to it, under a lock on the list itself. Most network
 * callbacks forward only the expected bean type with code 200 and non-null data and otherwise stay
 * silent. loadStationView writes each good response to the cache that readStationView reads.
 */
package com.solmedex.rrcc.radiostation.mvp;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solmedex.common.utils.ACache;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.net.bean.RadioStaionSpecialTopicListBean;
import com.solmedex.rrcc.net.bean.RadioStationViewInfoByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationWorksListBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioStationRepositoryImpl implements RadioStationRepository {

    RadioStationView view;
    /**
     * Mirror of the DAO rows; followStation inserts at index 0. Lock on this list object for every
     * read or change.
     */
    private List<RadioStationModel> stations = new ArrayList<RadioStationModel>();

    public RadioStationRepositoryImpl(RadioStationView view) {
        this.view = view;
        // The load runs asynchronously, so until it finishes the list can be empty and isFollowed
        // answers false for every station.
        loadLocalStations();
    }

    @Override
    public void restoreStationCache(Context context, RadioStationModel stationModel) {
        if (stationModel == null) {
            return;
        }
        Map<String, ?> maps = SpUtils.readData(context, stationModel.getId());
        // An empty preferences map is turned into null, so the view sees null rather than an empty
        // map when nothing was saved for this id.
        if (!maps.isEmpty()) {
            view.showCache(maps);
        }else {
            view.showCache(null);
        }
    }

    @Override
    public void readStationView(String radioId, Context context) {
        // Same key scheme as cacheStationView. With no entry the string is null, Gson returns null
        // for it, and the view is handed null.
        String acache_key = "station_view_" + radioId;
        ACache aCache = ACache.get(context);
        String data = aCache.getAsString(acache_key);
        LogUtil.e("acache_read_view:-----radioId:" + radioId + "------dataStr:" + data);
        RadioStationViewInfoByIdBean.DataBean cache = new Gson().fromJson(data, RadioStationViewInfoByIdBean.DataBean.class);
        view.showStationView(cache);
    }

    private void cacheStationView(String radioId, RadioStationViewInfoByIdBean.DataBean stationView) {
        String acache_key = "";
        // A null view is not cached, so an earlier entry for this id stays in place.
        if (stationView != null) {
            acache_key = "station_view_" + radioId;
            ACache aCache = ACache.get(view.getContext());
            String data = new Gson().toJson(stationView);
            aCache.put(acache_key, data);
            LogUtil.e("acache_write_view:-----radioId:" + radioId + "------dataStr:" + data);
        }
    }

    @Override
    public void loadStationView(final String radioId, String interfaceUrl, String baseUrl) {
        String siteUrl = getSiteInfo(radioId, interfaceUrl);
        // getSiteInfo returns an empty string after it has shown the configuration message, so no
        // request is sent.
        if (siteUrl.equals("")) return;
        BaseUrlManager.resetRadioStationBaseUrl2(baseUrl);
        RadioApiClient.getInstance().fetchUrl(siteUrl, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            // The Throwable is ignored; a failed or unexpected response leaves the view unchanged.
            // The result is cached before it is shown, so a later readStationView returns this
            // data.
            @Override
            public void onDone(Object o, Throwable e) {
                ///get view info
                if (o instanceof RadioStationViewInfoByIdBean) {
                    RadioStationViewInfoByIdBean radioStationViewInfoByIdBean = (RadioStationViewInfoByIdBean) o;
                    if (radioStationViewInfoByIdBean.code == 200 && radioStationViewInfoByIdBean.data != null) {
                        cacheStationView(radioId, radioStationViewInfoByIdBean.data);
                        view.showStationView(radioStationViewInfoByIdBean.data);
                    }
                }
            }
        });
    }

    @Override
    public void loadStationWorks(String radioId, String listUrl, String columnCode,
                                 String isRecommend, String createUser, int page, String baseUrl) {
        BaseUrlManager.resetRadioStationBaseUrl2(baseUrl);
        // get work list
        RadioApiClient.getInstance().queryStationWorks(radioId, isRecommend, "", createUser, columnCode, listUrl, page, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            // Only a RadioStationWorksListBean with code 200 and data reaches showWorks; errors
            // and other codes are dropped without telling the view.
            @Override
            public void onDone(Object o, Throwable e) {
                ///get work list
                if (o instanceof RadioStationWorksListBean) {
                    RadioStationWorksListBean radioStationRelListByValueBean = (RadioStationWorksListBean) o;
                    if (radioStationRelListByValueBean.code == 200 && radioStationRelListByValueBean.data != null) {
                        view.showWorks(radioStationRelListByValueBean.data);
                    }
                }
            }
        });

    }

    /**
     * A non-empty interfaceUrl is returned as is. Otherwise the base URL is reset for this station
     * and the stored station's interface map supplies its getSiteInfo entry; a missing station,
     * map or entry shows a message and yields an empty string.
     */
    @Override
    public String getSiteInfo(String radioId, String interfaceUrl) {
        String siteUrl = interfaceUrl;
        if (TextUtils.isEmpty(siteUrl)) {
            BaseUrlManager.resetRadioStationBaseUrl(radioId);
            RadioStationDao dao = LocalDataManager.getInstance().getRadioStationDao();
            //get siteInfo
            RadioStationModel model = dao.query(radioId);
            if (model == null || model.getInterfaceMap() == null ||
                    TextUtils.isEmpty(model.getInterfaceMap().get("getSiteInfo"))) {
                view.showMessage("电台信息未配置完整，请联系管理员");
                return "";
            }
            siteUrl = dao.query(radioId).getInterfaceMap().get("getSiteInfo");
        }
        return siteUrl;
    }

    /**
     * Background refill with no callback: the DAO is queried while the list lock is held, and
     * nothing is reported to the view.
     */
    public void loadLocalStations() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {

                RadioStationDao dao = LocalDataManager.getInstance().getRadioStationDao();
                synchronized (stations) {
                    stations.clear();
                    stations.addAll(dao.queryAll());
                }
                return null;
            }
        }, null);
    }
    /**
     * Runs on the calling thread. The view and the caller both receive the shared field itself,
     * not a copy, so a later followStation insert is visible through the returned reference.
     */
    @Override
    public List<RadioStationModel> loadAllStations(boolean scrollTo) {

        RadioStationDao dao = LocalDataManager.getInstance().getRadioStationDao();
        synchronized (stations) {
            stations.clear();
            stations.addAll(dao.queryAll());
        }
        view.showStations(stations, scrollTo);

        return stations;
    }

    @Override
    public void loadSpecialTopics(String raidoId, String baseUrl, int page, int size) {
        // The baseUrl argument is passed as getSiteInfo's interface URL: when non-empty it is used
        // directly as the request URL, and the stored getSiteInfo entry is only consulted when it
        // is empty.
        String siteUrl = getSiteInfo(raidoId, baseUrl);
        if (siteUrl.equals("")) return;
        RadioApiClient.getInstance().loadPagedUrl(siteUrl, page, size, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object o, Throwable e) {
                ///special topic
                if (o instanceof RadioStaionSpecialTopicListBean) {
                    RadioStaionSpecialTopicListBean radioStaionSpecialTopicListBean = (RadioStaionSpecialTopicListBean) o;
                    if (radioStaionSpecialTopicListBean.code == 200 && radioStaionSpecialTopicListBean.data != null) {
                        view.showSpecialTopics(radioStaionSpecialTopicListBean.data);
                    }
                }
            }
        });
    }

    @Override
    public void updateBrowseTime(RadioStationModel station) {
        // Stamps the current date string as browse time and updates the DAO row whose rs_id equals
        // the station id; the in-memory list is not changed.
        if (station == null) return;
        station.setBrowse_time(DateTimeUtils.getStringDate());
        Map<String, Object> selection = new HashMap<String, Object>();
        selection.put("rs_id", station.getId());
        LocalDataManager.getInstance().getRadioStationDao().update(station, selection);
    }

    @Override
    public boolean isFollowed(RadioStationModel station) {
        if (station == null) return false;

        synchronized (stations) {
            if (stations == null || stations.size() == 0) {
                return false;
            }

            for (int i = 0; i < stations.size(); i++) {
                // Ids match ignoring case, so ABC and abc count as the same station.
                if (stations.get(i).getId().equalsIgnoreCase(station.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void followStation(RadioStationModel station, boolean scrollTo) {
        if (station == null) return;
        // No duplicate check is made here; a station already in the list gets a second list entry.
        station.setFollowTime(DateTimeUtils.getStringDate());
        LocalDataManager.getInstance().getRadioStationDao().insert(station);
        synchronized (stations) {
            // The event code depends on the list size before the add: 2 for the first followed
            // station, 4 once one exists. Example: an empty list posts 2, and the next follow sees
            // size 1 and posts 4.
            if (stations.size() == 0) {
                EventBus.getDefault().post(new ItemWrapper(2, ""));
            } else {
                EventBus.getDefault().post(new ItemWrapper(4, ""));
            }
            stations.add(0, station);
        }

        view.showFollowState(true, scrollTo);

    }

    @Override
    public void loadStationDetail(String radioId) {
        //实时获取电台信息
        RadioApiClient.getInstance().getRadioStation(radioId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object o, Throwable e) {
                if (e != null) {
                    LogUtil.e("error : " + e.getMessage());
                    view.showMessage("网络连接失败");
                    return;
                }
                RadioStadionByIdBean bean = (RadioStadionByIdBean) o;
                // Only isSj equal to 1 counts as on air; a null bean, null data or any other value
                // shows off air.
                if (bean != null && bean.data != null && bean.data.isSj.equals("1")) {
                    view.showOnAir();
                } else {
                    view.showOffAir();
                }
            }
        });
    }
}
