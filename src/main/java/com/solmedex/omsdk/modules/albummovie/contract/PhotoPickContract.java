/*
 * Declares what the photo picking screen asks of its presenter. This covers switching tabs,
 * choosing a folder, loading folders and day groups through callbacks, toggling one photo or all
 * photos, copying photos into a project and checking them for damaged images. It extends
 * ActionCallback, so implementers take on its members too.
 */
package com.solmedex.omsdk.modules.albummovie.contract;

import android.content.Context;

import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.modules.albummovie.ActionCallback;
import com.solmedex.omsdk.modules.albummovie.ListCallback;

import java.util.List;

public interface PhotoPickContract extends ActionCallback {
    void switchTab(String tab);
    void setCurrentFolder(PhotoFolder folder);
    void setFrameMode(int mode);
    void loadPhotosByDay(ListCallback callback);
    void loadPhotoFolders(Context context, ListCallback callback);
    void refreshFragments();
    boolean isPhotoSelected(final Photo photo);
    void togglePhotoSelection(final Photo photo);
    void toggleAllSelection(List<Photo> photos);
    void copyPhotosToProject(List<Photo> photos, String target);
    boolean hasDamagedPhoto(List<Photo> photos);

    public void onPhotoUnchecked(Photo item);
}
