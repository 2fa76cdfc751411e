/*
 * View side of photo picking: it owns the selected-photo list, shows loading state, switches
 * between the two picker fragments and reports when selection is finished or the page closes.
 */
package com.solmedex.omsdk.modules.audiocourse.view;

import android.support.v4.app.Fragment;

import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.albummovie.StringCallback;
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenter;

import java.util.List;

public interface AudioCourseView extends StringCallback<PhotoPickPresenter>{

    void addSelectedPhoto(Photo photo);

    void removeSelectedPhoto(Photo photo);

    void showLoading(String s);

    void hideLoading();

    List<Photo> getSelectedPhotos();

    void closePage();

    void onSelectionFinished();

    /**
     * The first fragment is the one to display; the second is the other tab and may be null.
     */
    void showFragment(Fragment all, Fragment time);
}
