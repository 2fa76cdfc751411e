/*
 * Callbacks a music-picking screen supplies to MusicScPresenter, which calls them to show loading,
 * failure and error states, to deliver scene types, search pages and local mp3 lists, and to read
 * the selection and the hosting activity.
 */
package com.solmedex.omsdk.modules.music;

import android.app.Activity;

import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.util.List;

public interface MusicScView {

    void showLoading(String msg);

    void onLocalMusicLoaded(List<LoaderLocalMusic.MusicInfo> beans);

    void onSearchResult(String typeId, SearchScBean.DataBean bean);

    void onSceneTypesLoaded(List<SearchScTypeBean.DataBean> sceneTypes);

    void selectMusic(String path, String id, String name);

    Activity getActivity();

    void hideLoading();

    void showLoadFailed();

    void showError(String msg);

    String getSelectedId();

    void closeView();

    boolean isChecking();
}
