/*
 * Declares the operations a fragment can ask of its host: switching or showing fragments, toggling
 * the menu, reading and setting a web-loading flag, clearing all fragments, hiding the bottom bar
 * and starting radio station creation.
 */
package com.solmedex.omsdk.interfaces;

import android.support.v4.app.Fragment;

public interface IMainOpListener {

    public void changeFragment(FragementType type);

    /**
     * 切换EFragmentType
     *
     * @param fragmentType EFragmentType
     */
    public void showFragment(int fragmentType);

    /**
     * 加载fragment
     *
     * @param fragment
     * @param parent
     */
    public void showFragment(Fragment fragment, Fragment parent);

    public void togleMenu();

    /**
     * 是否在加载网页
     *
     * @return boolean
     */
    public boolean isLoadingWeb();

    /**
     * 是否设置在加载网页状态
     *
     * @param isLoadingWeb
     */
    public void setIsLoadingWeb(boolean isLoadingWeb);

    /**
     * 清空所有FRAGMENT
     */
    public void clearAllFragment();

    public void hideShowBottom(boolean isHide);

    /**
     * 创建电台
     */
    public void startAddRadioSationActivity();

    /**
     * Pages that changeFragment can switch to.
     */
    enum FragementType {
        index, setting, myMovie, station, community
    }
}
