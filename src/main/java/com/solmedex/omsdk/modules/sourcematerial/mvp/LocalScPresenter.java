/*
 * Lists and deletes downloaded material for one type code, working on the local database and on
 * files under FilePathManager.sMaterialPath. Props (SFL003) and music (SFL012) have handlers; the
 * other codes do nothing. deleteLocal removes each selected row and its file, then reloads through
 * loadLocalList, so the view receives showLoading, showScList and hideLoading in that order.
 */
package com.solmedex.omsdk.modules.sourcematerial.mvp;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.db.model.ScModel;
import com.solmedex.omsdk.utils.FilePathManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LocalScPresenter {

    private LocalScContract.LocalView view;

    public LocalScPresenter(LocalScContract.LocalView view) {
        this.view = view;
    }

    /**
     * Any code other than SFL003 or SFL012 leaves the list null, and showScList is still called
     * with it, so the view has to accept null.
     */
    public void loadLocalList(String downType) {
        List<ScModel> localScList = null;
        switch (downType) {
            case "SFL001":
                break;
            case "SFL002":
                break;
            case "SFL003":
                localScList = LocalDataManager.getInstance().getPropDao().queryDownAll();
                break;
            case "SFL012":
                localScList = LocalDataManager.getInstance().getMusicDao().queryDownAll();
                break;
            default:
                break;
        }
        view.showScList(localScList);
    }

    /**
     * Keys of mSelectedMap are material ids; each value's download path, relative to
     * sMaterialPath, locates the file to remove. Each row is deleted by id before its file.
     */
    public void deleteLocal(String downType, HashMap<String, ScModel> mSelectedMap) {
        view.showLoading();
        Set<String> idSet = mSelectedMap.keySet();
        switch (downType) {
            case "SFL001":
                break;
            case "SFL002":

                break;
            case "SFL003":
                for (String id : idSet) {
                    PropScModel propScModel = new PropScModel();
                    propScModel.setId(id);
                    LocalDataManager.getInstance().getPropDao().delete(propScModel, null);
                    File materialPathFile = new File(FilePathManager.sMaterialPath + mSelectedMap.get(id).getDownloadPath());
                    // The file is deleted only if its resolved path lies inside the material
                    // folder; the database row is removed either way.
                    if (isInsideMaterialPath(materialPathFile)) {
                        FileUtils.deleteFile(materialPathFile);
                    }
                }
                break;
            case "SFL012":
                for (String id : idSet) {
                    MusicScModel musicScModel = new MusicScModel();
                    musicScModel.setId(id);
                    LocalDataManager.getInstance().getMusicDao().delete(musicScModel, null);
                    File materialPathFile = new File(FilePathManager.sMaterialPath + mSelectedMap.get(id).getDownloadPath());
                    if (isInsideMaterialPath(materialPathFile)) {
                        FileUtils.deleteFile(materialPathFile);
                    }
                }
                break;
            default:
                break;
        }
        loadLocalList(downType);
        view.hideLoading();
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. The separator is appended
     * so a base of /a/mat does not match /a/mat2/x. If resolving fails the answer is false and the
     * file is kept.
     */
    private static boolean isInsideMaterialPath(File file) {
        try {
            String base = new File(FilePathManager.sMaterialPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }
}
