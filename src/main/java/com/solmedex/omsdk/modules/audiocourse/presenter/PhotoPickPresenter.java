/*
 * Contract between the photo-picking fragments and their controller: selection mode and limits,
 * folder and photo loading through ListCallback, selection toggling, copying picks into the
 * project, and closing. The adapters receive the presenter as their ActionCallback, so it is also
 * their event sink.
 */
package com.solmedex.omsdk.modules.audiocourse.presenter;

import android.content.Context;

import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.modules.albummovie.ActionCallback;
import com.solmedex.omsdk.modules.albummovie.ListCallback;

import java.util.List;

public interface PhotoPickPresenter extends ActionCallback {
    void setMultiSelect(boolean multiSelect);

    boolean isMultiSelect();

    void setMaxSelectCount(int maxSelectCount);

    int getMaxSelectCount();

    void copyPhotosToProject(List<Photo> photos, String filmName);

    void showPhotoPage(String type);

    void switchFolder(PhotoFolder folder);

    void loadFolders(Context context, ListCallback callback);

    /**
     * Implementations may call back on a worker thread; callers post to the UI thread themselves.
     */
    void loadAllPhotos(ListCallback callback);

    void selectPhoto(Photo photo);

    void selectPhotos(List<Photo> photos);

    boolean isSelected(Photo photo);

    void release();

    boolean hasDamagedPhoto(List<Photo> selection);

    void finishSelect();
}
