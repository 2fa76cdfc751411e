/*
 * Drives the photo picker. It creates the all-photos and by-day fragments on demand, switches the
 * view between them, and keeps the selection in the view's photo list, capped at 50. Selection is
 * keyed on file path compared without case, so two Photo objects with the same path count as one.
 * Folder and day loading each run on a new thread and pass results to a ListCallback before asking
 * the view to refresh. copyPhotosToProject copies chosen photos into the project image folder and
 * records each copy's path on its Photo.
 */
package com.solmedex.omsdk.modules.albummovie.presenter;

import android.content.Context;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.modules.albummovie.view.AlbumPictureMgrView;
import com.solmedex.omsdk.modules.photopick.fragment.PhotoPickAllFragment;
import com.solmedex.omsdk.modules.photopick.fragment.PhotoPickTimeFragment;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickPresenter implements PhotoPickContract {
    public PhotoPickPresenter(AlbumPictureMgrView pickView) {
        this.pickView = pickView;
    }

    private AlbumPictureMgrView pickView;

    private PhotoPickAllFragment allFragment;
    private PhotoPickTimeFragment timeFragment;
    private PhotoFolder currentFolder;

    public void onPhotoUnchecked(Photo item) {}

    @Override
    public void start() {
        // Reuses the existing fragment, so repeated calls do not create a new one.
        if(allFragment == null) {
            allFragment = new PhotoPickAllFragment();
            allFragment.setPickListener(this);
        }
        // timeFragment may still be null here, since only switchTab creates it.
        pickView.switchFragment(allFragment, timeFragment);
        // Re-applies the folder chosen earlier, which is null before any folders have loaded.
        setCurrentFolder(currentFolder);
    }

    @Override
    public void switchTab(String tab) {
        if("all".equalsIgnoreCase(tab)) {
            if(allFragment == null) {
                allFragment = new PhotoPickAllFragment();
                allFragment.setPickListener(this);
            }
            allFragment.refresh();
            pickView.switchFragment(allFragment, timeFragment);
        }
        else {
            if(timeFragment == null) {
                timeFragment = new PhotoPickTimeFragment();
                timeFragment.setPickListener(this);
            }
            timeFragment.refresh();
            pickView.switchFragment(timeFragment, allFragment);
        }
    }

    @Override
    public void setCurrentFolder(PhotoFolder currentFolder) {
        this.currentFolder = currentFolder;
        // allFragment is used without a null check, so this call must come after start or after a
        // switch to the "all" tab.
        allFragment.showFolder(this.currentFolder);
    }

    @Override
    public void setFrameMode(int mode) {

    }

    @Override
    public void loadPhotoFolders(final Context context, final ListCallback listCallback) {
        // Runs on a new thread, so the callback and the view's showMessage and refresh are called
        // off the main thread.
        new Thread(new Runnable() {
            public void run() {
                pickView.showMessage("加载中");
                List<PhotoFolder> folders = PictureUtil.getPhotoFloders(context);
                // An empty folder list leaves the previous currentFolder in place.
                if(!folders.isEmpty()) {
                    currentFolder = folders.get(0);
                }
                listCallback.onList(folders);
                pickView.refresh();
            }
        }).start();
    }

    @Override
    public void loadPhotosByDay(final ListCallback photosByDayCallback) {
        new Thread(new Runnable() {
            public void run() {
                pickView.showMessage("加载中");
                // poll until the photo manager has the grouped photos ready
                List<PhotosInDays> photosInDays = null;
                // There is no timeout: while the manager returns null, this thread keeps sleeping
                // in 100 ms steps.
                while(photosInDays == null) {
                    try { Thread.sleep(100); } catch(Exception e) {}
                    photosInDays = PhotoManager.getInstance().getPhotosInDays();
                }
                // An empty result triggers one reload and the same polling, and a second empty
                // list is passed on as it is.
                if(photosInDays.size() == 0) {
                    PhotoManager.getInstance().loadPhotos();
                    photosInDays = null;
                    while(photosInDays == null) {
                        try { Thread.sleep(100); } catch(Exception e) {}
                        photosInDays = PhotoManager.getInstance().getPhotosInDays();
                    }
                }
                photosByDayCallback.onList(photosInDays);
                pickView.refresh();
            }
        }).start();
    }

    @Override
    public void togglePhotoSelection(final Photo photo) {
        if (isPhotoSelected(photo)) {
            photo.setChecked(false);
            pickView.removePhoto(photo);
        } else {
            // At 50 selected photos, the photo stays unchecked and the view gets a message
            // instead.
            if (pickView.getPhotos().size() < 50) {
                photo.setChecked(true);
                pickView.addPhoto(photo);
            } else {
                pickView.accept("最多50张");
            }
        }
    }

    @Override
    public void toggleAllSelection(List<Photo> photos) {
        // Collects the photos not yet selected; if there are any, either all of them are added or
        // none are.
        List<Photo> unselected = new ArrayList<>();
        for (Photo photo : photos) {
            if (!isPhotoSelected(photo)) {
                unselected.add(photo);
            }
        }
        if (unselected.size() != 0) {
            // Example: 45 selected plus 6 new gives 51, so nothing is added; 45 plus 5 gives
            // exactly 50, which is allowed.
            if (pickView.getPhotos().size() + unselected.size() <= 50) {
                for (Photo photo : unselected) {
                    photo.setChecked(true);
                    pickView.addPhoto(photo);
                }
            } else {
                pickView.accept("最多50张");
            }
        }
        else {
            // When every given photo is already selected, the call works as deselect-all for this
            // list.
            for (Photo photo : photos) {
                photo.setChecked(false);
                pickView.removePhoto(photo);
            }
        }
    }

    @Override
    public void copyPhotosToProject(List<Photo> photos, String path){
        long start = System.currentTimeMillis();
        File pngPathDir = new File(FilePathManager.sPngPath);
        if(!pngPathDir.exists()){
            pngPathDir.mkdirs();
        }
        for(Photo photo : photos){
            // Photos without a path are skipped and keep their current project path.
            if(StringUtils.isEmpty(photo.getPath())) continue;
            File file = new File(photo.getPath());
            // Each copy gets a generated file name with a .jpg extension, whatever the source type
            // is.
            File targetFile = new File(pngPathDir + File.separator + FileNameUtil.generateName() + ".jpg");
            // If a file of that name already exists, it is neither overwritten nor compressed, but
            // the photo still points to it.
            if(!targetFile.exists()) {
                FileUtils.copyFile(file, targetFile);
                // Compression runs on the copied file's path, not on the source path.
                PictureUtil.compressImage(targetFile.getPath());
            }
            photo.setPathInProject(targetFile.getAbsolutePath());
        }
        long cost = System.currentTimeMillis() - start;
        LogUtil.d("==拷贝照片花费时间：" + cost + "ms");
    }

    @Override
    public void refreshFragments() {
        if(allFragment != null) {
            allFragment.refresh();
        }
        if(timeFragment != null) {
            timeFragment.refresh();
        }
    }

    @Override
    public boolean isPhotoSelected(Photo photo) {
        List<Photo> photos = pickView.getPhotos();
        for (Photo item : photos) {
            // A selected item with a null path never matches. A null path on the argument matches
            // nothing either, since equalsIgnoreCase(null) returns false.
            if (item.getPath() != null && item.getPath().equalsIgnoreCase(photo.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDamagedPhoto(List<Photo> photos){
        for(Photo photo : photos){
            // Stops at the first damaged photo; an empty list returns false.
            if(PictureUtil.isBitmapDamaged(photo.getPath())){
                return true;
            }
        }
        return false;
    }
}
