/*
 * Fetches pages of online material for a type and downloads single items, reporting lists and
 * errors to a ScListView and updating the tapped row's views as a download proceeds. downloadSc
 * first asks the server for the item's download URL, then saves the file under
 * FilePathManager.sMaterialPath at a path taken from that URL, and for props and music it records
 * the item in the local database once the file is saved. Each write path is checked to lie inside
 * the material folder before its download starts. showUseButton, set through setShowUse, decides
 * whether a finished row reveals its use view.
 */
package com.solmedex.omsdk.modules.sourcematerial.mvp;

import android.view.View;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MusicDao;
import com.solmedex.omsdk.db.dao.PropDao;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.net.ApiClient;
import com.solmedex.omsdk.net.beans.GetDownScUrlBean;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ScDownloadPresenter implements SearchScContract.SearchView {

    /**
     * Receives list results and load errors; inside downloadSc the name view means the tapped row
     * instead, because the parameter hides this field.
     */
    private SearchScContract.ScListView view;
    /**
     * When true, a finished download reveals the row's tv_use view; for music it also hides the
     * download button.
     */
    private boolean showUseButton = false;

    public ScDownloadPresenter(SearchScContract.ScListView view) {
        this.view = view;
    }

    @Override
    public void setShowUse(boolean show) {
        showUseButton = show;
    }

    @Override
    public void loadSc(String typeId, String searchSortType, String sortType, int page) {
        // searchSortType and sortType go to queryStation unchanged; the first page is 1.
        ApiClient.getInstance().queryStation(typeId, searchSortType, sortType, page, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            @Override
            public void onDone(Object o, Throwable e) {
                if (e == null) {
                    // The whole page object in data.data goes to the view; a response without it
                    // triggers nothing.
                    SearchScBean data = (SearchScBean) o;
                    if (data.data != null) {
                        view.showScList(data.data);
                    }
                } else {
                    LogUtil.e(e.getMessage());
                    // Errors are shown only for the first page, so a failed later page leaves the
                    // current list in place and is just logged.
                    if (page == 1) {
                        view.showLoadError();
                    }
                }
            }
        });
    }

    @Override
    public void downloadSc(View view ,SearchScBean.DataListBean dataBean, boolean landscape) {
        ApiClient.getInstance().fetchStationByType(dataBean.id, dataBean.lx_code, new NetTaskCallBack() {
            @Override
            public void onPre() {
                LogUtil.d("==== onpre down " + dataBean.id);
                // Before the URL request starts, the download button shows an animated GIF from
                // assets: music gets a landscape or portrait one, every other code the generic
                // one.
                if(dataBean.lx_code.equalsIgnoreCase("SFL012")) {

                    if(landscape){
                        ImageLoader.loadImage(view.getContext(),"file:///android_asset/system_gif/music_downloading_landscape.gif", (ImageView) view.findViewById(R.id.ibtn_down));
                    }else{
                        ImageLoader.loadImage(view.getContext(),"file:///android_asset/system_gif/music_downloading_portrait.gif", (ImageView) view.findViewById(R.id.ibtn_down));
                    }
                }else {
                    ImageLoader.loadImage(view.getContext(),"file:///android_asset/system_gif/sc_downing.gif", (ImageView) view.findViewById(R.id.ibtn_down));
                }
                    }

            @Override
            public void onDone(Object o, Throwable e) {
                // The switch on lx_code picks where the file is saved and whether it is recorded
                // in the database.
                if(e == null) {
                    GetDownScUrlBean data = (GetDownScUrlBean) o;
                    String filePath = null;
                    switch (dataBean.lx_code) {
                        case "SFL001":
                            // The URL must contain '/asset/sc/' and a '?'; the text between them
                            // is kept. Example: '.../asset/sc/prop/a1.zip?t=1' gives
                            // '/asset/sc/prop/a1.zip', which is then appended to sMaterialPath.
                            filePath = "/asset/sc/"+data.data.substring(0, data.data.indexOf("?")).split("/asset/sc/")[1];
                            filePath = FilePathManager.sMaterialPath + filePath;
                            // A path that resolves outside the material folder, for example
                            // through '..' in the URL, ends this case before any download starts,
                            // and the button keeps its GIF.
                            if (!isInsideMaterialPath(filePath)) {
                                LogUtil.e("download path outside material folder: " + filePath);
                                break;
                            }
                            LogUtil.d("====filePath  " + filePath);

                            ApiClient.getInstance().downloadFile(data.data, filePath, new NetTaskCallBack() {
                                @Override
                                public void onPre() {

                                }

                                @Override
                                public void onDone(Object o1, Throwable e1) {

                        }

                    });

                            break;
                        case "SFL002":
                            
                            // Held in a one-element array so the possibly shortened id can still
                            // be read from the callback below, which needs an effectively final
                            // variable.
                            String[] downLoadId = {dataBean.id};
                            // Items of type SFL002017 are stored under the id without its last character
                            if (dataBean.sc_code.get(0).equalsIgnoreCase("SFL002017")) {
                                downLoadId[0] = dataBean.id.substring(0, dataBean.id.length() - 1);
                            }
                            LogUtil.d("==== get down path " + downLoadId[0]);
                            filePath = "/asset/sc/actor/" + downLoadId[0] + "/";
                            // The archive is saved as the id plus .zip directly in the material
                            // folder, and no database record is written in this case.
                            final String sFilePath = FilePathManager.sMaterialPath + File.separator + downLoadId[0] + ".zip";
                            if (!isInsideMaterialPath(sFilePath)) {
                                LogUtil.e("download path outside material folder: " + sFilePath);
                                break;
                            }

                            ApiClient.getInstance().downloadFile(data.data, sFilePath, new NetTaskCallBack() {
                                @Override
                                public void onPre() {
                                    LogUtil.d("==== onpre get down path " + downLoadId[0]);
                                }

                                @Override
                                public void onDone(Object o1, Throwable e1) {
                                }

                            });
                            break;
                        case "SFL003":
                            // propPath stays relative, starting with /asset/sc/, because that is
                            // what the database stores and LocalScPresenter prefixes sMaterialPath
                            // again when deleting.
                            final String propPath = "/asset/sc/" + data.data.substring(0, data.data.indexOf("?")).split("/asset/sc/")[1];
                            filePath = FilePathManager.sMaterialPath + propPath;
                            if (!isInsideMaterialPath(filePath)) {
                                LogUtil.e("download path outside material folder: " + filePath);
                                break;
                            }

                            LogUtil.d("====filePath  " + filePath);
                            ApiClient.getInstance().downloadFile(data.data, filePath, new NetTaskCallBack() {
                                @Override
                                public void onPre() {

                                }

                                @Override
                                public void onDone(Object o1, Throwable e1) {
                                    // o1 reports as a Boolean whether the file was saved.
                                    Boolean done = (Boolean) o1;
                                    LogUtil.d("==== done is " + o1);
                                    // Rows are matched on sc_id equal to the item id, which
                                    // decides between update and insert.
                                    Map<String, Object> findCondition = new HashMap<>();
                                    findCondition.put("sc_id", dataBean.id);

                                    PropDao propDao = LocalDataManager.getInstance().getPropDao();
                                    // On success the button shows the finished icon before the
                                    // record is saved.
                                    if (done) {
                                        ImageLoader.loadImage(view.getContext(), R.mipmap.om_ic_sc_down_ok, (ImageView) view.findViewById(R.id.ibtn_down));

                                        // The row is disabled after a successful prop download
                                        // whether or not the use view is shown.
                                        view.setEnabled(false);
                                        if (showUseButton) {
                                            view.findViewById(R.id.tv_use).setVisibility(View.VISIBLE);
                                        }
                                        PropScModel propScModel = new PropScModel();
                                        propScModel.setId(dataBean.id);
                                        propScModel.setName(dataBean.name);
                                        // The same relative path is stored as both download and
                                        // thumbnail path; the time is epoch milliseconds as text,
                                        // and create_time goes into the version field.
                                        propScModel.setDownloadPath(propPath);
                                        propScModel.setSize(Long.valueOf(dataBean.size));
                                        propScModel.setDownloadThumbnailpath(propPath);
                                        propScModel.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                                        // Only the first sc_code is stored as the type code.
                                        propScModel.setLxCode(dataBean.sc_code.get(0));
                                        propScModel.setmVersion(dataBean.create_time);
                                        // An existing row for this id is overwritten, so
                                        // downloading again keeps one record per item.
                                        if (propDao.hasRecord(findCondition)) {
                                            LogUtil.d("=== update scene");
                                            propDao.update(propScModel, findCondition);
                                        } else {
                                            LogUtil.d("=== insert scene");
                                            propDao.insert(propScModel);
                                        }
                                    } else {
                                        // On failure the button falls back to the update icon if
                                        // an older copy is recorded, else to the download icon.
                                        if (propDao.hasRecord(findCondition)) {

                                            ImageLoader.loadImage(view.getContext(), R.mipmap.om_ic_sc_updata, (ImageView) view.findViewById(R.id.ibtn_down));
                                        } else {
                                            ImageLoader.loadImage(view.getContext(), R.mipmap.om_ic_sc_down, (ImageView) view.findViewById(R.id.ibtn_down));
                                        }
                                    }
                                }
                            });

                            break;
                        case "SFL012":
                            final String musicPath = "/asset/sc/" + data.data.substring(0, data.data.indexOf("?")).split("/asset/sc/")[1];
                            filePath = FilePathManager.sMaterialPath + musicPath;
                            if (!isInsideMaterialPath(filePath)) {
                                LogUtil.e("download path outside material folder: " + filePath);
                                break;
                            }
                            LogUtil.d("====filePath  " + filePath);

                            ApiClient.getInstance().downloadFile(data.data, filePath, new NetTaskCallBack() {
                                @Override
                                public void onPre() {

                                                        }

                                @Override
                                public void onDone(Object o1, Throwable e1) {
                                    Boolean done = (Boolean) o1;
                                    LogUtil.d("==== done is " + o1);

                                    Map<String, Object> findCondition = new HashMap<>();
                                    findCondition.put("sc_id", dataBean.id);

                                    MusicDao musicDao = LocalDataManager.getInstance().getMusicDao();
                                    if (done) {
                                        ImageLoader.loadImage(view.getContext(), R.mipmap.om_ic_sc_music_down_ok, (ImageView) view.findViewById(R.id.ibtn_down));
                                        // Unlike props, a finished music row with the use view
                                        // swaps ibtn_down for tv_use and stays enabled; without it
                                        // the row is disabled.
                                        if (showUseButton) {
                                            view.findViewById(R.id.ibtn_down).setVisibility(View.GONE);
                                            view.findViewById(R.id.tv_use).setVisibility(View.VISIBLE);
                                        } else {
                                            view.setEnabled(false);
                                        }
                                        // Music records carry the same fields, filled the same way
                                        // as for props.
                                        MusicScModel musicScModel = new MusicScModel();
                                        musicScModel.setId(dataBean.id);
                                        musicScModel.setName(dataBean.name);
                                        musicScModel.setDownloadPath(musicPath);
                                        musicScModel.setSize(Long.valueOf(dataBean.size));
                                        musicScModel.setDownloadThumbnailpath(musicPath);
                                        musicScModel.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                                        musicScModel.setLxCode(dataBean.sc_code.get(0));
                                        musicScModel.setmVersion(dataBean.create_time);
                                        if (musicDao.hasRecord(findCondition)) {
                                            LogUtil.d("=== update scene");
                                            musicDao.update(musicScModel, findCondition);
                                        } else {
                                            LogUtil.d("=== insert scene");
                                            musicDao.insert(musicScModel);
                                        }
                                    } else {
                                        // Failure icons follow the prop rule: update when a record
                                        // exists, download otherwise.
                                        if (musicDao.hasRecord(findCondition)) {
                                            ImageLoader.loadImage(view.getContext(), R.mipmap.om_ic_sc_music_update, (ImageView) view.findViewById(R.id.ibtn_down));
                                        } else {
                                            ImageLoader.loadImage(view.getContext(), R.mipmap.om_ic_sc_music_down, (ImageView) view.findViewById(R.id.ibtn_down));
                                        }
                                    }
                                }

                            });
                            break;
                        default:
                            break;
                    }
                } else {
                    // A failed URL request is only logged; the download button keeps the GIF set
                    // in onPre.
                    LogUtil.e("getDownloadSc:" + e.getMessage());
                }

            }
        });
    }

    /**
     * Same containment test as in LocalScPresenter, on a path string: canonical paths are
     * compared, the base gets a trailing separator so a sibling folder sharing its prefix does not
     * match, and an IOException counts as outside.
     */
    private static boolean isInsideMaterialPath(String filePath) {
        try {
            String base = new File(FilePathManager.sMaterialPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }
}
