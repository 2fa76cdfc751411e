/*
 * Controls photo picking for an audio course. It creates the all-photos and by-day fragments
 * lazily, and loads folders and day groups on background threads. It keeps the selection within
 * maxSelectCount, and the selection lives in the view: isSelected, selectPhoto and selectPhotos
 * all read and change view.getSelectedPhotos(). start must run before switchFolder, since
 * switchFolder uses allFragment. copyPhotosToProject duplicates the chosen images into the project
 * folder and records each copy's path on the Photo.
 */
package com.solmedex.omsdk.modules.audiocourse.presenter;

import android.content.Context;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.audiocourse.view.AudioCourseView;
import com.solmedex.omsdk.modules.audiocourse.fragment.PhotoPickAllFragment;
import com.solmedex.omsdk.modules.audiocourse.fragment.PhotoPickTimeFragment;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickPresenterImpl implements PhotoPickPresenter {

    private AudioCourseView view;
    // 多选
    private boolean multiSelect = true;
    private int maxSelectCount = 1000;//最大可选数量

    /**
     * Set to the first folder by loadFolders and replaced by switchFolder; start re-shows it.
     */
    private PhotoFolder currentFolder;//all tab下当前展示的folder

    private PhotoPickAllFragment allFragment;
    private PhotoPickTimeFragment timeFragment;

    public PhotoPickPresenterImpl(AudioCourseView view) {
        this.view = view;
    }

    /**
     * Stops at the first unreadable image; an empty list gives false.
     */
    @Override
    public boolean hasDamagedPhoto(List<Photo> list) {
        for (Photo photo:list){
            if(PictureUtil.isBitmapDamaged(photo.getPath())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void finishSelect() {
        view.onSelectionFinished();
    }

    @Override
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    @Override
    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    /**
     * Photos with an empty path are skipped and keep no project path. Each other photo is copied
     * under a freshly generated name, the copy is compressed in place, and its absolute path is
     * stored on the photo.
     */
    @Override
    public void copyPhotosToProject(List<Photo> photos, String filmName) {
        long time = System.currentTimeMillis();
        File file = new File(FilePathManager.sPngPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        for (Photo photo : photos) {
            if (StringUtils.isEmpty(photo.getPath())) {
                continue;
            }
            File srcFile = new File(photo.getPath());
            File file2 = new File(file + File.separator + FileNameUtil.generateName() + ".jpg");
            if (!file2.exists()) {
                FileUtils.copyFile(srcFile, file2);
                PictureUtil.compressImage(file2.getPath());
            }
            photo.setPathInProject(file2.getAbsolutePath());
        }
        LogUtil.d("==拷贝照片花费时间："+(System.currentTimeMillis()-time)+"ms");
    }

    @Override
    public void start() {
        if (allFragment == null) {
            allFragment = new PhotoPickAllFragment();
            allFragment.setPresenter(this);
        }
        // The first argument is the fragment to show; the second is the other tab, null until
        // first opened.
        view.showFragment(allFragment, timeFragment);
        switchFolder(currentFolder);
    }

    /**
     * "all" in any letter case picks the all-photos tab; any other value picks the by-day tab.
     * Either way the chosen fragment refreshes its check marks before being shown.
     */
    @Override
    public void showPhotoPage(String type) {
        if ("all".equalsIgnoreCase(type)) {
            if (allFragment == null) {
                allFragment = new PhotoPickAllFragment();
                allFragment.setPresenter(this);
            }
            allFragment.reloadPhotos();
            view.showFragment(allFragment, timeFragment);
        } else {
            if (timeFragment == null) {
                timeFragment = new PhotoPickTimeFragment();
                timeFragment.setPresenter(this);
            }
            timeFragment.reloadPhotos();
            view.showFragment(timeFragment, allFragment);
        }
    }

    @Override
    public void switchFolder(PhotoFolder folder) {
        currentFolder = folder;
        allFragment.showFolderPhotos(folder);
    }

    @Override
    public void loadFolders(final Context context, final ListCallback callback) {
        // The callback and the loading calls run on this worker thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.showLoading("加载中");
                List<PhotoFolder> photoList = PictureUtil.getPhotoFloders(context);
                if (!photoList.isEmpty()) {
                    currentFolder = photoList.get(0);
                }
                callback.onList(photoList);
                view.hideLoading();
            }
        }).start();
    }

    @Override
    public void loadAllPhotos(final ListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.showLoading("加载中");
                List<PhotosInDays> firsts = null;
                // Polls every 100 ms until PhotoManager has any result; a null result means the
                // scan has not finished.
                while (firsts == null) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    firsts = PhotoManager.getInstance().getPhotosInDays();
                }
                // An empty result forces a fresh scan, and polling then waits for that scan's
                // result.
                if(firsts.size()==0){
                    PhotoManager.getInstance().loadPhotos();
                    // wait again until the reload has produced a result
                    firsts = null;
                    while (firsts == null) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        firsts = PhotoManager.getInstance().getPhotosInDays();
                    }
                }
                callback.onList(firsts);
                view.hideLoading();
            }
        }).start();
    }

    @Override
    public void selectPhoto(Photo photo) {
        if (isSelected(photo)) {
            photo.setChecked(false);
            view.removeSelectedPhoto(photo);
        } else {
            // At the limit a new pick is refused with a message, e.g. max 3 with 3 chosen;
            // deselecting is never limited.
            if (view.getSelectedPhotos().size() >= maxSelectCount) {
                view.accept("最多选择" + maxSelectCount + "张");
                return;
            }
            photo.setChecked(true);
            view.addSelectedPhoto(photo);
        }
    }

    @Override
    public void selectPhotos(List<Photo> beans) {
        // Collects the photos not yet selected. If there are none, the whole group is deselected
        // instead, so this call toggles a group.
        List<Photo> unselected = new ArrayList<>();
        for (Photo bean : beans) {
            if (!isSelected(bean)) {
                unselected.add(bean);
            }
        }
        if (unselected.size() == 0) {
            for (Photo photo:beans){
                photo.setChecked(false);
                view.removeSelectedPhoto(photo);
            }
            return;
        }
        // All or nothing: with 8 selected, 3 new and a max of 10, 8 + 3 = 11 > 10, so none of the
        // 3 are added.
        if (view.getSelectedPhotos().size() + unselected.size() > maxSelectCount) {
            view.accept("最多选择" + maxSelectCount + "张");
            return;
        }
        for (Photo photo : unselected) {
            photo.setChecked(true);
            view.addSelectedPhoto(photo);
        }
    }

    @Override
    public boolean isSelected(Photo bean) {
        // Matches by path ignoring case, so equal paths count as the same photo even for different
        // objects; a selected photo with a null path never matches.
        for (Photo comp : view.getSelectedPhotos()) {
            if (comp.getPath() != null && comp.getPath().equalsIgnoreCase(bean.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes each existing fragment refresh its check marks from the current selection, then closes
     * the page.
     */
    @Override
    public void release() {
        if (allFragment != null) {
            allFragment.reloadPhotos();
        }
        if (timeFragment != null) {
            timeFragment.reloadPhotos();
        }
        view.closePage();
    }

}
