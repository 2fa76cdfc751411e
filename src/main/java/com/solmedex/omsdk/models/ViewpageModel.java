/*
 * Pairs a page title with its Fragment.
 */
package com.solmedex.omsdk.models;

import android.support.v4.app.Fragment;

/**
 * 页面模型
 *
 */
public class ViewpageModel {

    public Fragment fragment;
    public String title;

    public ViewpageModel(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

}
