/*
 * Bit flags for UI elements, each a distinct power of two, plus preset screen states built by
 * OR-ing them. A state includes an element when state.value & flag.value is non-zero.
 */
package com.solmedex.omsdk.models;

/**
 * 界面各UI元素的显示开关，按位组合成各界面状态
 */
public enum OneMoviUiSwitch {
    Com_null(0),
    Bottom_ActionListBar(1),//底部动作条
    Right_InsertBtn(2),//右侧插入按钮
    Top_Bar(4),//顶部条
    Top_Visible(8),//眼睛按钮
    Top_PersonBtn(16),//人物按钮
    Top_BgBtn(32),//场景按钮
    Top_Theme(128),//影片主题
    Left_CameraBtn(64),//左侧摄像头按钮
    Top_Guide(256),//指导
    File_Title_Trailer(512),//是否为附加尾页
    /**
     * Example: 1|2|4|16|32|256 = 311; the Top_Visible (8) and Left_CameraBtn (64) bits are left
     * out.
     */
    Gdx_Normal_State(Bottom_ActionListBar.value | Right_InsertBtn.value | Top_Bar.value | Top_PersonBtn.value | Top_BgBtn.value | Top_Guide.value),
    Gdx_Camera_Action(Left_CameraBtn.value),
    Album_Movie_State(Top_Bar.value | Top_Theme.value | Top_Guide.value),
    Video_Movie_State(Top_Bar.value | Top_Guide.value),
    Gdx_Top_State(Top_Bar.value | Top_BgBtn.value | Top_Theme.value),
    Gdx_End_State(Top_Bar.value | Top_BgBtn.value),
    Fm_State(Top_Bar.value);
    public int value;


    OneMoviUiSwitch(int value) {
        this.value = value;
    }

}
