/*
 * Base activity that runs full screen, returns itself as the Activity, and holds the
 * AudiobookPresenter that subclasses such as ABRecordActivity create.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import android.app.Activity;

import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.modules.audiobooks.AudiobookPresenter;
import com.solmedex.omsdk.modules.audiobooks.AudiobookView;

public abstract class BaseABActivity extends BaseActivity implements AudiobookView {
    protected AudiobookPresenter presenter;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public Activity getActivity() {
        return this;
    }

}
