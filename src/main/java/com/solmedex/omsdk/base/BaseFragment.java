/*
 * Base fragment that inflates the subclass's layout, binds it with ButterKnife and then calls
 * initViews. It keeps the hosting FragmentActivity in hostActivity: the field is set in onAttach,
 * refreshed in onCreateView and cleared in onDetach. The loading-dialog helpers and getAppContext
 * read that field.
 */
package com.solmedex.omsdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solmedex.common.utils.LoadingDialogManager;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    public FragmentActivity hostActivity;

    /**
     * 获取Application Context，不要获取宿主Activity对象，防止内存泄漏。
     */
    public Context getAppContext() {
        // Prefers the cached host and falls back to getActivity(). It returns null only when the
        // fragment is not attached to any activity.
        if (hostActivity == null) {
            if (getActivity() == null) return null;
            return getActivity().getApplicationContext();
        } else {
            return hostActivity.getApplicationContext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        hostActivity = getHostActivity();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens before initViews, so subclasses can use their bound views inside
        // initViews.
        ButterKnife.bind(this, view);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to an activity that is
        // not a FragmentActivity.
        hostActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    /**
     * 获取宿主Activity。
     */
    public FragmentActivity getHostActivity() {
        return super.getActivity();
    }

    public <T extends View> T findView(int id){
        // This is valid only after onCreateView has set rootView; before that, it throws
        // NullPointerException. T is inferred from the caller's assignment.
        return rootView.findViewById(id);
    }

    /**
     * 所需要的布局ID。
     */
    public abstract int getLayoutId();

    /**
     * 初始化视图。
     */
    public abstract void initViews();

    public void showToast(String message) {
        // Sets cancelable to false before show, so the dialog opened on hostActivity cannot be
        // dismissed by the user.
        LoadingDialogManager.getInstance().setCancelable(false);
        LoadingDialogManager.getInstance().show(hostActivity,message);
    }

    public void dismissToast() {
        LoadingDialogManager.getInstance().dismiss();
    }
}
