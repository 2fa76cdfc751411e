package com.solmedex.omsdk.models;

import java.util.List;

/**
 * A post's media to show full screen: type 1 pictures (opened at position), 2 a video.
 */
public class MediaUrlsBean {
    private int type;
    private int position;
    private List<String> urls;

    public MediaUrlsBean(int type, int position, List<String> urls) {
        this.type = type;
        this.position = position;
        this.urls = urls;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public List<String> getUrls() {
        return urls;
    }
}
