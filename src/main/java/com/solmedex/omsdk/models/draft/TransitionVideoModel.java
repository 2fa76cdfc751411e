/*
 * Plain data holder for a transition clip: an optional movie source plus lists of timed title and
 * image overlays, each with its own start, duration, effect type and center position.
 */
package com.solmedex.omsdk.models.draft;

import java.util.List;

public class TransitionVideoModel {

    public String id;
    public String name;
    public int startTime;
    public int duration;

    public MovieBean movie;

    public List<TitlesBean> titles;

    public List<ImagesBean> images;

    public static class MovieBean {
        public String url;
        public String path;
        public int duration;
    }

    public static class TitlesBean {
        public String title;
        public String font;
        public int isMain;
        public int start;
        public int duration;
        public int fontSize;
        public String color;
        public String effecttype;
        public String centerPos;
    }

    public static class ImagesBean {
        public String url;
        public String path;
        /**
         * scale and centerPos are strings, so callers must parse them before use.
         */
        public String scale;
        public String centerPos;
        public int start;
        public int duration;
        public int rotation;
        public String effecttype;
    }
}
