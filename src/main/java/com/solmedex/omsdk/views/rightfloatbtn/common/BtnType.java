package com.solmedex.omsdk.views.rightfloatbtn.common;

/**
 * Each constant names one action button. Reordering changes ordinal() and renaming changes name(),
 * which affects any stored or compared values.
 */
public enum BtnType {
    //角色方向
    direction,
    //角色动作
    action,
    //删除
    delete,
    //出现,消失 换位置
    appear,
    dismiss,
    move,
    //插入,新建
    insert,
    //数图
    figure,
    //编辑背景
    bg,
    //编辑主题
    theme,
    //确认
    confirm,
    //取消
    cancel,
    //制作电子相册跟换图片
    albumMoviePic,
    //制作电子相册添加音乐
    albumMovieMusic,
    //录制电子相册的旁白
    albumMovieSound,
    //编辑电子相册制作电子相册的字幕
    albumMovieSubtitle,
    //视频剪辑
    videoMovieClip,
    //高级
    videoMovieHighGrade,
    //视频制作字幕
    videoMovieSubtitle,
    //替换新图
    replace,
    //绿幕编辑
    greenScreen,
    //有声书放音
    fmRecording
}
