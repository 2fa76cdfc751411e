/*
 * Manages the scene-music picker. It loads the scene types the server lists for code SFL012, keeps
 * only the types whose first search page reports a nonzero total, and hands them to the view. It
 * downloads one scene's audio file and records it in the local music table and in an in-memory
 * cache. It also lists the device's own mp3 files. Network and background results come back
 * through callbacks that update the shared counters, the cache and the set of ids being
 * downloaded, and then notify the MusicScView.
 */
package com.solmedex.omsdk.modules.music;

import android.text.TextUtils;
import org.greenrobot.eventbus.EventBus;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MusicDao;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.net.ApiClient;
import com.solmedex.omsdk.net.beans.GetDownScUrlBean;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MusicScPresenter {
    /**
     * 背景音乐场景，那些可以下载的
     */
    private List<SearchScTypeBean.DataBean> sceneTypes;

    //去除掉那些不可下载的背景音乐场景
    private List<SearchScTypeBean.DataBean> removedTypes = new ArrayList<>();
    /**
     * Counters for the current type check: removedCount covers types dropped by name or for an
     * empty total, and hasSceneCount covers types that have scenes. Their sum is compared with
     * sceneTypes.size() to detect that every check has finished.
     */
    private MusicScView view;
    private int removedCount = 0;
    private int hasSceneCount = 0;
    /**
     * Scene ids that have a download in flight, each mapped to its list bean. Only the keys are
     * read.
     */
    private Map<String, Object> downloadingScenes = new HashMap<>();
    /**
     * Downloaded scenes known locally. It is filled from the database in loadSceneTypes and gets
     * one model per id after each successful download.
     */
    private List<MusicScModel> musicScenes = new ArrayList<>();

    public MusicScPresenter(MusicScView view) {
        this.view = view;
    }

    /**
     * Requests page 1 of the scene type with creator "ptvip" and no lx code, only to read the
     * result total. Each successful reply adds one to either counter. The reply that completes the
     * count prunes the removed types from sceneTypes in place and delivers the list.
     */
    private void checkSceneType(final SearchScTypeBean.DataBean sceneType) {
        ApiClient.getInstance().queryStation(sceneType.type_id, null, "ptvip", 1, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object o, Throwable e) {
                if (e == null) {
                    SearchScBean bean = (SearchScBean) o;
                    if (bean.data == null || bean.data.total <= 0) {
                        ++removedCount;
                        removedTypes.add(sceneType);
                    } else {
                        ++hasSceneCount;
                    }
                    LogUtil.e("==== " + sceneType.type_id + " " + sceneType.type_name
                            + (bean.data != null ? bean.data.total : 0));
                    LogUtil.e("===   " + sceneTypes.size() + " hasScSize " + hasSceneCount + " removesSize  " + removedCount);

                    // Example: with 5 types, 2 dropped by name and 3 checked, one empty total and
                    // two with scenes give 3 + 2 = 5, so the list is delivered once.
                    if (hasSceneCount + removedCount == sceneTypes.size()) {
                        sceneTypes.removeAll(removedTypes);
                        view.onSceneTypesLoaded(sceneTypes);
                    }
                } else {
                    LogUtil.e(e.getMessage());
                    view.showLoadFailed();
                }
            }
        });
    }

    public void selectMusic(String path, String id, String name) {
        view.selectMusic(path, id, name);
    }

    public String getSelectedId() {
        return view.getSelectedId();
    }

    public void closeView() {
        view.closeView();
    }

    public boolean isChecking() {
        return view.isChecking();
    }

    public MusicScModel getMusicById(String scId) {
        Map<String, Object> args = new HashMap<>();
        args.put("sc_id", scId);
        return LocalDataManager.getInstance().getMusicDao().querById(scId);
    }

    /**
     * Linear search of the cached models, matching the id without regard to case. It returns the
     * first match, or null for an empty cache or an empty id.
     */
    public MusicScModel findLocalMusic(String id) {
        if (musicScenes == null || musicScenes.size() == 0 || TextUtils.isEmpty(id)) {
            return null;
        }
        Iterator<MusicScModel> iterator = musicScenes.iterator();
        MusicScModel scModel;

        while (iterator.hasNext()) {
            scModel = iterator.next();
            if (scModel.getId().equalsIgnoreCase(id)) {
                return scModel;
            }
        }

        return null;
    }

    public boolean isDownloading(String scId) {
        return downloadingScenes.containsKey(scId);
    }

    /**
     * Fetches the download URL for a scene, downloads the file into the material folder, and then
     * inserts or updates its database row and cache entry.
     */
    public void downloadScene(final SearchScBean.DataListBean listBean) {
        if (downloadingScenes.containsKey(listBean.id)) {
            return;
        }
        downloadingScenes.put(listBean.id, listBean);

        ApiClient.getInstance().fetchStationByType(listBean.id, listBean.lx_code, new NetTaskCallBack() {
            @Override
            public void onPre() {
                LogUtil.d("==== onpre down " + listBean.id);
            }

            @Override
            public void onDone(Object o, Throwable e) {
                if (e == null) {
                    GetDownScUrlBean bean = (GetDownScUrlBean) o;

                    // Only the SFL012 code leads to a file download. For any other code this
                    // callback does nothing further.
                    switch (listBean.lx_code) {
                        case "SFL012":
                            // Removes the query string and keeps the part from "/asset/sc/" on.
                            // For example, ".../asset/sc/a/b.mp3?t=1" gives "/asset/sc/a/b.mp3".
                            // That relative path is stored in the model, and the file is written
                            // under FilePathManager.sMaterialPath.
                            String filePath = bean.data.substring(0, bean.data.indexOf("?"));
                            String[] paths = filePath.split("/asset/sc/");
                            filePath = "/asset/sc/" + paths[1];
                            final String path = filePath;
                            filePath = FilePathManager.sMaterialPath + path;
                            LogUtil.d("====filePath  " + filePath);
                            final String finalFilePath1 = filePath;
                            ApiClient.getInstance().downloadFile(bean.data, filePath, new NetTaskCallBack() {
                                @Override
                                public void onPre() {

                                }

                                @Override
                                public void onDone(Object done, Throwable t) {
                                    // The mark is cleared whatever the outcome, so isDownloading
                                    // turns false and the scene can be downloaded again.
                                    downloadingScenes.remove(listBean.id);
                                    if (t != null) {
                                        view.showError("下载出错：" + t.getMessage());
                                    } else {

                                        Boolean dd = (Boolean) done;
                                        LogUtil.d("==== done is " + done);
                                        Map<String, Object> args = new HashMap<>();
                                        args.put("sc_id", listBean.id);
                                        MusicDao dao = LocalDataManager.getInstance().getMusicDao();
                                        if (dd) {
                                            MusicScModel model = new MusicScModel();
                                            model.setId(listBean.id);
                                            model.setName(listBean.name);
                                            // Both the download path and the thumbnail path get
                                            // the relative path, not the absolute one.
                                            model.setDownloadPath(path);
                                            model.setSize(Long.valueOf(listBean.size));
                                            model.setDownloadThumbnailpath(path);
                                            model.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                                            model.setLxCode(listBean.sc_code.get(0));
                                            model.setmVersion(listBean.create_time);
                                            // The duration is read from the absolute file just
                                            // written.
                                            model.setDuration((int) VideoUtils.getMp3Duration(finalFilePath1));

                                            // Upsert keyed on sc_id: an existing row is updated
                                            // and otherwise a new one is inserted.
                                            if (dao.hasRecord(args)) {
                                                LogUtil.d("=== update scene");
                                                dao.update(model, args);
                                            } else {
                                                LogUtil.d("=== insert scene");
                                                dao.insert(model);
                                            }

                                            // Any earlier model with this id is replaced, so
                                            // musicScenes holds one model per id.
                                            Iterator<MusicScModel> it = musicScenes.iterator();
                                            while (it.hasNext()) {
                                                if (it.next().getId().equalsIgnoreCase(listBean.id)) {
                                                    it.remove();
                                                }
                                            }
                                            musicScenes.add(model);
                                            // Posts the model with code 2002 on the default
                                            // EventBus so that subscribers outside this presenter
                                            // learn of the new download.
                                            EventBus.getDefault().post(new ItemWrapper(2002, model));

                                        } else {
                                            view.showError("下载出错：done=false");
                                        }
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    downloadingScenes.remove(listBean.id);
                    view.showError("下载出错：" + e.getMessage());
                    LogUtil.e("getDownloadSc:" + e.getMessage());
                }
            }
        });

    }

    /**
     * The database read runs in the background and is not awaited. The network request below
     * starts right away, and musicScenes is filled in the callback once the read completes.
     */
    public void loadSceneTypes() {
        //先从本地数据库查找
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                                    @Override
                                    public Object run() {
                                        List<MusicScModel> elements = LocalDataManager.getInstance().getMusicDao().queryAll();
                                        if (elements == null) {
                                            return null;
                                        } else {
                                            return elements;
                                        }
                                    }
                                }, new RxAndroidUtils.AsyncTaskCallBack() {
                                    @Override
                                    public void onPreRun() {

                                    }

                                    @Override
                                    public void onDone(Object o) {
                                        if (o != null) {
                                            musicScenes.addAll((List<MusicScModel>) o);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                }
        );

        // Types whose names contain any of the three listed fragments are counted as removed
        // without a network check. Each other type gets its own checkSceneType request.
        ApiClient.getInstance().querySclbByType("SFL012", new NetTaskCallBack() {
            @Override
            public void onPre() {
                view.showLoading("加载中");
            }

            @Override
            public void onDone(Object o, Throwable e) {
                view.hideLoading();
                if (e == null) {
                    SearchScTypeBean bean = (SearchScTypeBean) o;
                    if (bean.data != null) {
                        // sceneTypes is the server's own list object, and it is later pruned in
                        // place.
                        sceneTypes = bean.data;
                        for (SearchScTypeBean.DataBean type : bean.data) {
                            if (!type.type_name.contains("可拖拉场景") && !type.type_name.contains("自定义") && !type.type_name.contains("特效道具")) {
                                checkSceneType(type);
                            } else {
                                ++removedCount;
                                removedTypes.add(type);
                            }
                        }
                        // Covers the case where every type was dropped by name. No check was
                        // started, so this is the only place the list gets delivered.
                        if (removedCount == sceneTypes.size()) {
                            sceneTypes.removeAll(removedTypes);
                            view.onSceneTypesLoaded(sceneTypes);
                        }
                    }
                } else {
                    view.showLoadFailed();
                    LogUtil.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the device's music through the activity's content resolver on a background task. It
     * keeps only entries whose URL ends in "mp3", matched with case, and passes the list to the
     * view. getActivity must return a live activity when the task runs.
     */
    public void loadLocalMusic() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                List<LoaderLocalMusic.MusicInfo> list = new ArrayList<LoaderLocalMusic.MusicInfo>();
                LoaderLocalMusic.MusicInfo musicInfo;
                LoaderLocalMusic loaderLocalMusic = LoaderLocalMusic.instance(view.getActivity().getApplicationContext().getContentResolver());
                List<LoaderLocalMusic.MusicInfo> musicInfos = loaderLocalMusic.getMusicList();
                Iterator<LoaderLocalMusic.MusicInfo> iterator = musicInfos.iterator();
                while (iterator.hasNext()) {
                    musicInfo = iterator.next();
                    //过滤一下
                    if (musicInfo.getUrl().endsWith("mp3")) {
                        list.add(musicInfo);
                    }
                }
                return list;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {

            }

            @Override
            public void onDone(Object o) {
                if (o == null) {
                    return;
                }
                view.onLocalMusicLoaded((List<LoaderLocalMusic.MusicInfo>) o);
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Loads one result page for a type. Results with null data are ignored. A failure is shown to
     * the user only for page 1, and failures on later pages are only logged.
     */
    public void searchScene(final String typeId, String lxCode, final String createBy, final int page) {
        ApiClient.getInstance().queryStation(typeId, lxCode, createBy, page, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            @Override
            public void onDone(Object o, Throwable e) {
                if (e == null) {
                    SearchScBean bean = (SearchScBean) o;
                    if (bean.data != null) {
                        view.onSearchResult(typeId, bean.data);
                    }
                } else {
                    LogUtil.e(e.getMessage());
                    if (page == 1) {
                        view.showLoadFailed();
                    }
                }
            }
        });
    }
}
