/*
 * Lists the video transition styles, each with a display label and an open flag that decides
 * whether it is offered. getAllEVideoTransitions builds the offered list from that flag and puts
 * style0 first.
 */
package com.solmedex.common.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频转场样式
 */
public enum EVideoTransitions {
    /**
     * The first argument is the label returned by getName, and the second is the flag returned by
     * isOpen. Only entries marked true reach getAllEVideoTransitions, which keeps this declaration
     * order.
     */
    crosdissolve("淡出",true),
    pow_distortion("变形",false),
    swap("切换",true),
    bounce("弹跳",true),
    ColourDistance("涂料",false),
    BowTieHorizontal("横切",true),
    BowTieVertical("竖切",false),
    ButterflyWaveScrawler("ButterflyWaveScrawler",false),
    randomsquarefsh("randomsquarefsh",false),
    WaterDrop("水滴",false),
    undulatingBurnOut("undulatingBurnOut",false),
    doorway("推开",true),
    wind("风",true),
    directionalwarp("扭曲",false),
    DreamyZoom("梦幻",false),
    StereoViewer("立体",true),
    kaleidoscope("kaleidoscope",false),
    luma("luma",false),
    GridFlip("网格",true),
    perlin("perlin",false),
    cube("魔方",true),
    GlitchMemoriefsh("抖动",true),
    morph("morph",false),
    GlitchDisplace("GlitchDisplace",false),
    pinwheel("pinwheel",false),
    crosswarp("翻页",false),
    crosshatch("crosshatch",false),
    Directional("斜推",false),
    windowblindfsh("百叶窗",true),
    squeeze("挤压",false),
    CrossZoom("聚焦",false),
    CrazyParametricFun("CrazyParametricFun",false),
    displacement("displacement",false),
    heart("heart",false),
    directionalwipe("擦除",true),
    windowslice("片状",false),
    DoomScreenTransition("DoomScreenTransition",false),
    Mosaic("马赛克",false),
    circleopen("散开",true),
    Swirl("Swirl",false),
    pixelize("像素",false),
    Radial("顺时针",true),
    PolkaDotsCurtain("PolkaDotsCurtain",false),
    polar_function("花朵",true),
    rotate_scale_fade("旋转",false),
    SimpleZoom("放大",true),
    ripple("波纹",true),
    LinearBlur("LinearBlur",false),
    fadegrayscale("fadegrayscale",false),
    Dreamy("梦境",true),
    flyeye("flyeye",false),
    colorphase("colorphase",false),
    angular("angular",false),
    burn("burn",false),
    fadecolor("黑屏",false),
    circle("circle",false),
    squareswire("",false),
    hexagonalize("",false),
    luminance_melt("luminance_melt",false),
    CircleCrop("",false),
    cannabisleaf("cannabisleaf",false),
    fade("fade",false),
    InvertedPageCurl("翻页",true),
    /**
     * getAllEVideoTransitions adds style0 first and skips it in its loop, so it appears once even
     * though it is open.
     */
    style0("无",true);

    EVideoTransitions(String name,boolean isOpen) {
        mName = name;
        this.isOpen=isOpen;
    }
    private String mName;
    private boolean isOpen;
    public String getName() {
        return mName;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Builds a new list on each call: style0 first, then every other open constant in declaration
     * order. The list therefore starts style0, crosdissolve, swap, bounce, BowTieHorizontal.
     * Closed entries such as pow_distortion are left out.
     */
    public static List<EVideoTransitions> getAllEVideoTransitions() {
        List<EVideoTransitions> list = new ArrayList<>();
        list.add(style0);
        EVideoTransitions[] values = values();
        for (EVideoTransitions value : values) {
            // The style0 check stops the entry added above from being added a second time, since
            // its flag is also true.
            if (value.isOpen()&&value!=EVideoTransitions.style0){
                list.add(value);
            }
        }
        return list;
    }
}
