/*
 * Declares the view side of photo management. It covers adding to and removing from a list of
 * Photo objects, reading that list, refreshing, swapping one fragment for another and showing a
 * text message. It extends StringCallback with the type PhotoPickContract.
 */
package com.solmedex.omsdk.modules.albummovie.view;

import android.support.v4.app.Fragment;

import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.albummovie.StringCallback;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;

import java.util.List;

public interface AlbumPictureMgrView extends StringCallback<PhotoPickContract> {
    void addPhoto(Photo photo);

    void removePhoto(Photo photo);

    void refresh();

    List<Photo> getPhotos();

    void switchFragment(Fragment to, Fragment from);

    void showMessage(String message);
}
