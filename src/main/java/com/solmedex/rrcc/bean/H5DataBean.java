package com.solmedex.rrcc.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A reprinted page's title and the URLs of its images.
 */
public class H5DataBean {
    private String title;
    private List<String> imgList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void addImg(String img) {
        imgList.add(img);
    }
}
