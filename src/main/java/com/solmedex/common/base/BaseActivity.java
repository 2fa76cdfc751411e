/*
 * Base for the app's activities: onCreate sets up the window, inflates the layout the subclass
 * names, binds its views, records the activity in ActivityStack and only then calls initView, so
 * code in initView can use bound views. onDestroy takes the activity off the stack without
 * finishing it.
 */
package com.solmedex.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.StatusBarUtils;
import com.solmedex.common.utils.ToastUtils;

import java.lang.ref.WeakReference;

import butterknife.ButterKnife;

/**
 * Base activity: goes full screen or styles the status bar, lays out, binds, registers in ActivityStack, then runs
 * initView.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Activity activity;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            StatusBarUtils.setActivityStatusBarColor(this);
        }
        setContentView(getLayoutId());
        // Binding must follow setContentView, since it looks up views in the inflated layout.
        ButterKnife.bind(this);
        ActivityStack.getInstance().push(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // false: the activity is already being destroyed, so it is only taken off the list.
        ActivityStack.getInstance().removeActivity(this, false);
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public boolean isFullScreen() {
        return false;
    }

    /**
     * The cast is unchecked: a wrong type parameter fails with ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public Activity getActivity() {
        return activity;
    }

    public void showToast(String message) {
        ToastUtils.showShortToast(this, message);
    }

    public void dismissToast() {
    }

    /**
     * Holds the activity weakly so a pending message does not keep it alive. The owner may be null
     * when read.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public Activity getOwner() {
            return activityRef.get();
        }
    }
}
