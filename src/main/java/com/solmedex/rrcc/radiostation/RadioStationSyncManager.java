/*
 * Keeps the local radio station table in step with the server, and also opens or follows single
 * stations. needsSync compares the app version code saved in shared preferences with the current
 * one. startSync then runs run on a new thread, which requests each stored station in turn and
 * blocks on the shared lock until followStation's callback sets responded. Rows are replaced and
 * the version code saved only when every request succeeds, and context and callback are held for
 * one run only. openStation and followByThirdCode are static and do not touch the sync state.
 */
package com.solmedex.rrcc.radiostation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.beans.GetStationByThirdCodeBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.utils.AppUpdater;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RadioStationSyncManager implements Runnable{
    private final String syncTag = "sync_rad";
    /**
     * Name of the shared-preferences file and key that hold, as a string, the app version code of
     * the last sync that succeeded.
     */
    private final String spFileName="rs_syc_file";
    private final String spCodeKey="rs_syc_code";

    private static RadioStationSyncManager instance;
    /**
     * Receives the outcome of one sync run, called on the sync thread rather than on the thread
     * that called startSync.
     */
    public interface SyncCallback{
        void onSyncDone();
        void onSyncFailed();
    }

    private RadioStationSyncManager(){
        running=false;
        syncFailed=false;
    }

    public static synchronized RadioStationSyncManager getInstance() {
        if(instance==null){
            instance=new RadioStationSyncManager();
        }
        return instance;
    }

    /**
     * Returns true when no code is stored or the stored code differs from the current one, for
     * example stored "41" and current 42 gives true, and stored "42" and current 42 gives false.
     */
    public boolean needsSync(Context context){
        String prevCode=SpUtils.readData(context,spFileName,spCodeKey);
        int sysCode= AppUpdater.getVersionCode(context);
        return TextUtils.isEmpty(prevCode)||sysCode!=Integer.valueOf(prevCode);
    }

    private Context context;
    private SyncCallback callback;
    /**
     * Set in startSync and cleared as the last step of run, so any startSync call made while a run
     * is in progress is ignored.
     */
    private volatile boolean running;
    /**
     * syncFailed, responded and pendingStations are written from request callbacks and read by the
     * sync thread, and responded is changed only while holding lock.
     */
    private boolean syncFailed;
    private boolean responded;
    private List<RadioStationModel> pendingStations;
    /**
     * Synchronized together with the running check, so two callers at the same moment cannot both
     * start a thread.
     */
    public synchronized void startSync(Context context,SyncCallback callback){
        if(running){return;}
        running=true;
        this.context=context;
        this.callback=callback;

        new Thread(this).start();
    }

    private void resetState(){
        syncFailed=false;
        pendingStations=new ArrayList<>();
    }

    /**
     * The request returns at once and the result arrives in onDone. Both branches set responded
     * and notify under lock, so the wait in run ends whether the request worked or not. A null
     * response counts as failure whatever the error is.
     */
    private void followStation(final RadioStationModel station){
        RadioApiClient.getInstance().getRadioStation(station.getId(), new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            @Override
            public void onDone(Object response, Throwable error) {
                if(response==null){//error
                    syncFailed=true;
                    synchronized (lock){
                        responded=true;
                        lock.notify();
                    }
                }else{//success
                    RadioStadionByIdBean bean=(RadioStadionByIdBean) response;
                    RadioStationModel radioStationModel = bean.toRadioStation();
                    LogUtil.d(syncTag+" follow station successed:"+radioStationModel.getName());
                    pendingStations.add(radioStationModel);
                    synchronized (lock){
                        responded=true;
                        lock.notify();
                    }
                }
            }
        });
    }

    /**
     * Static monitor used only for the responded handshake between run and the request callbacks.
     */
    private static Object lock=new Object();

    /**
     * Works through the table one station at a time and waits for each reply before sending the
     * next request. It stops at the first failure.
     */
    @Override
    public void run() {
        running=true;
        resetState();
        LogUtil.d(syncTag+" init sync completed!");

        final RadioStationDao dao=LocalDataManager.getInstance().getRadioStationDao();
        List<RadioStationModel> dbQuery = dao.queryAll();
        for(RadioStationModel rs:dbQuery){
            // A row with this id gets no request and never enters pendingStations.
            if("yoya_radio_station".equalsIgnoreCase(rs.getId())){
                continue;
            }
            // responded is cleared before the request is sent, so a callback that fires before the
            // wait starts is not lost. The while loop then skips the wait or re-checks after each
            // wake-up.
            synchronized (lock) {
                responded=false;
            }
            followStation(rs);
            // wait until the request callback for this station has fired
            try{
                synchronized (lock) {
                    while(!responded) {
                        lock.wait();
                    }
                }
            }catch (Exception ex){
                // An interrupt or any other exception during the wait counts as failure. The
                // finally block leaves the loop on any failure, including one set by a callback.
                syncFailed=true;
            }finally {
                if(syncFailed){
                    break;
                }
            }
        }

        // The table is cleared and refilled only after every request has succeeded, so a failed
        // run leaves the old rows untouched. With an empty table this branch still runs and still
        // saves the version code.
        if(!syncFailed) {
            dao.deleteAll();
            LogUtil.d(syncTag+" delete all completed!");
            for(RadioStationModel rs:pendingStations){
                SpUtils.destroyData(context,rs.getId());
                dao.insert(rs);
                LogUtil.d(syncTag + " insert db sucessed:" + rs.getName());
            }
            // onSyncDone fires before the version code is written.
            if(callback!=null){
                callback.onSyncDone();
            }
            //write sp
            int currSysCode=AppUpdater.getVersionCode(context);
            // This is the only place the code is saved, so after a failed run needsSync keeps
            // returning true for an unchanged version.
            SpUtils.writeData(context,spFileName,spCodeKey,""+currSysCode);
            LogUtil.e(syncTag+" sync all done!");
        }else{
            LogUtil.e(syncTag+" sync error!");
            if(callback!=null){
                callback.onSyncFailed();
            }
        }

        pendingStations.clear();

        // References are dropped, and running is cleared last, so a new startSync can begin only
        // after this cleanup.
        context=null;
        callback=null;
        running=false;

        LogUtil.d(syncTag+" sync clear completed!");
    }

    /**
     * Accepts a RecommendStation, which is copied into a new model with only name, flags, schema
     * and detail URL set, or else a RadioStationModel, which is used as it is.
     */
    public static void openStation(Object stationObject, final Context context) {
        final RadioStationModel radioStation;
        if(stationObject instanceof RadioStationsSearchRecommendBean.RecommendStation){
            radioStation=new RadioStationModel();
            RadioStationsSearchRecommendBean.RecommendStation rsm=(RadioStationsSearchRecommendBean.RecommendStation) stationObject;
            radioStation.setName(rsm.name);
            radioStation.setIs_sj(rsm.isSj);
            radioStation.setStatus(rsm.status);
            radioStation.setAppSchema(rsm.app_schema);
            radioStation.setDetailUrl(rsm.app_web);
        }else{
            radioStation=(RadioStationModel) stationObject;
        }

        // Every later step runs inside the network-check callback, and nothing happens when it
        // reports that loading is not allowed.
        NetworkUtils.checkNet(context, new NetworkUtils.canUpLoadListener() {
            @Override
            public void onCanUpLoad(boolean canLoad) {
                if (!canLoad) {
                    return;
                }
                // If either flag is "0", a short toast is shown and the station is not opened.
                if ("0".equalsIgnoreCase(radioStation.getIs_sj())
                        || "0".equalsIgnoreCase(radioStation.getStatus())) {
                    ToastUtils.showShortToast(context, "抱歉，该出彩号已失效");
                    return;
                }

                // The app schema is preferred when it is non-empty and can be opened. A failure to
                // start the activity shows a toast and logs the message instead of throwing.
                if (!StringUtils.isEmpty(radioStation.getAppSchema())
                        && CommonUtils.canOpenUri(context, radioStation.getAppSchema())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(radioStation.getAppSchema()));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShortToast(context, "数据不存在");
                        LogUtil.e("打开出彩号失败：" + e.getMessage());
                    }
                } else {
                    // Fallback: the in-app detail screen receives the detail URL and the model
                    // itself as extras.
                    Intent intent = new Intent(context, RadioStationDetailActivity.class);
                    intent.putExtra("data_url", radioStation.getDetailUrl());
                    intent.putExtra("data", radioStation);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up a station by a third-party code and adds it to the local table if it is not already
     * there. Null responses and codes other than 200 are ignored with no feedback.
     */
    public static void followByThirdCode(String thirdCode){
        SocialApi.getInstance().thirdPartyLogin(thirdCode, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            @Override
            public void onDone(Object response, Throwable error) {
                if(response!=null){
                    GetStationByThirdCodeBean result=( GetStationByThirdCodeBean ) response;
                    if(result.code==200){//success
                        final RadioStationModel station=result.getData().toRadioStationModel();
                        // The database check and insert run on a separate thread instead of in the
                        // network callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();

                                boolean followed=false;
                                List<RadioStationModel> radioStationModels = radioStationDao.queryAll();
                                // Ids are compared case-insensitively, and the loop goes through
                                // every row without stopping at the first match.
                                for(RadioStationModel model:radioStationModels){
                                    if(model.getId().equalsIgnoreCase(station.getId())){
                                        followed=true;
                                    }
                                }
                                if(!followed) {
                                    radioStationDao.insert(station);
                                    // The event is posted only when a new row was inserted.
                                    EventBus.getDefault().post(new ItemWrapper(2, null));
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }
}
