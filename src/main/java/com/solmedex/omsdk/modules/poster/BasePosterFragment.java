/*
 * Base for poster fragments: it casts the hosting activity to IMainPosterOpListener each time its
 * view is created, so subclasses can call back into the editor. A host that does not implement the
 * interface makes onCreateView throw ClassCastException.
 */
package com.solmedex.omsdk.modules.poster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.base.BaseFragment;

public abstract class BasePosterFragment extends BaseFragment {
    protected IMainPosterOpListener posterOpListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        posterOpListener = (IMainPosterOpListener) getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
