package com.solmedex.omsdk.interfaces;

import android.os.Handler;

import com.solmedex.omsdk.views.halfsize.common.HalfSizeType;
import com.jallefen.gif.GifAction;

/**
 * Operations an editor fragment asks its host to perform: playback, saving, dialogs, background
 * music, GIF decoding and UI state changes.
 */
public interface IOneMoviFragmentOpListener {

    public void doPlay();

    public void doSave();

    public void doFinish();

    /**
     * 保存地址和名称至SD卡，并将ID及其他内容保存至数据库
     */
    void saveToSdAndDBThenFinish();

    /**
     * 是否为编辑
     *
     * @param isChange boolean
     */
    void setIsChange(boolean isChange);

    /**
     * 获取当前动画ID
     *
     * @return
     */
    String getMovieId();

    /**
     * 显示处理动画
     *
     * @param desc 描述
     */
    void showProcessingDialog(String desc);

    /**
     * 取消处理动画
     */
    void dismissProcessingDialog();

    /**
     * 显示警告对话框
     *
     * @param desc
     */
    void showWarnDialog(String desc);

    /**
     * Receives the id of the scene that was just added.
     */
    void onAddScene(String sceneId);

    void onActionListChanged();

    /**
     * 获取控制器
     *
     * @return
     */
    Handler getHandler();

    /**
     * 动画播放时间变化时回调
     *
     * @param oneMovieRunTime
     */
    void onDidianRuntimeChanged(long oneMovieRunTime);

    /**
     * 播放音乐
     *
     * @param path
     * @param name
     */
    void playMusic(String path, String name);

    /**
     * 停止音乐
     */
    void stopMusic();

    /**
     * 获取默认GIF处理方式
     *
     * @param id
     * @param action 回调
     */
    void getGifDecoder(String id, GifAction action);

    /**
     * OneMovieMainFragment layout_top_enabled 每次出现都需要置灰
     */
    void notifyChangeBgBtn();

    /**
     * OneMovieMainFragment layout_top_enabled 有使用特效则取消置灰
     */
    void showChangeBgBtn();

    /**
     * OneMovieMainFragment layout_top_enabled 所有特效都没了，则出现闪烁提醒
     */
    void dismissChangeBgBtn();

    void changeFragment(String desc);

    /**
     * Opens the right-hand panel in the layout given by halfSizeType.
     */
    void showRightView(HalfSizeType halfSizeType);

    /**
     * 界面UI状态更新
     *
     * @param value
     */
    void showUiSwitch(int value);

    /**
     * 提示信息
     *
     * @param message
     */
    void showToastTips(String message);

    /**
     * 播放/暂停缩放预览区域动画
     *
     * @param isShow
     */
    void showZoomBtn(boolean isShow);

    boolean isGuideShowing();
}
