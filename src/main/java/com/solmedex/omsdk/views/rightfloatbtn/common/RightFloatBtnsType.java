package com.solmedex.omsdk.views.rightfloatbtn.common;

/**
 * Selects which menu of right floating buttons to show, one constant per editing context.
 */
public enum RightFloatBtnsType {
    //插入编辑按钮
    insert,
    //道具编辑按钮
    propMenu,
    //角色编辑按钮
    actorMenu,
    //制作有声电子相册编辑按钮
    albumMenu,
    //动作编辑按钮
    actionMenu,
    //视频制作与剪辑编辑按钮
    videoMenu,
    //有声书放音按钮
    fmMenu,
    //标题/片尾广告设置
    filmTitleAndTrailerMenu
}
