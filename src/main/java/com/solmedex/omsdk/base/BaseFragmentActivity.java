/*
 * Base activity that wires its layout, view binding, status bar and activity stack in a fixed
 * order in onCreate, and then hands off to the subclass's initData. It also manages a set of
 * fragments that share one container. addFragment registers each fragment once and adds it hidden,
 * and showFragment swaps which one is visible, recording it in currentFragment.
 */
package com.solmedex.omsdk.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.StatusBarUtils;
import com.solmedex.omsdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected Activity activity;
    protected List<Fragment> fragments = new ArrayList<>();
    protected Fragment currentFragment;
    public boolean transitionEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Window flags are set before setContentView so that the fullscreen layout applies from
        // the first frame.
        if(isFullscreen()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        // The content view must exist before binding, and binding happens before initData, so
        // initData sees bound views.
        ButterKnife.bind(this);
        ActivityStack.getInstance().push(this);
        applyStatusBar();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity is removed from the shared stack it was pushed onto in onCreate.
        ActivityStack.getInstance().removeActivity(this, false);
    }

    protected void applyStatusBar() {
        // Covers API 21 to 23 inclusive and applies black with alpha 0. API 23 also gets the
        // onResume colour call below.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop to M: plain black status bar without alpha
            com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.black), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setActivityStatusBarColor(this);

        }

    }

    public void addFragment(Fragment fragment, int contentResId) {
        if (fragment == null) return;
        // The check is by identity, so adding the same instance twice is a no-op, while two
        // distinct instances of one class are both kept.
        for (Fragment _fragment : fragments) {
            if (_fragment == fragment) {
                return;
            }
        }
        fragments.add(fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag is the simple class name, so two fragments of the same class share a tag.
        transaction.add(contentResId, fragment, fragment.getClass().getSimpleName());
        transaction.hide(fragment);
        // commit() throws IllegalStateException if it is called after the activity's state has
        // been saved.
        transaction.commit();
    }

    public void showFragment(Fragment showFragment, Fragment hideFragment) {
        // Only showFragment must be registered; hideFragment may be any fragment or null. For
        // example, after addFragment(a) and addFragment(b), showFragment(b, a) hides a, shows b
        // and sets currentFragment to b.
        if (!fragments.contains(showFragment)) {
            Log.e("BaseFragmentActivity", "showFragment doesn't contain show or hide fragment");
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transitionEnabled) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        transaction.show(showFragment);
        // The commit runs asynchronously and tolerates state loss, so currentFragment is updated
        // before the swap is actually executed.
        transaction.commitAllowingStateLoss();
        currentFragment = showFragment;
    }

    public abstract void initData();


    public abstract int getLayoutId();


    public boolean isFullscreen() {
        // The default is fullscreen; a subclass returns false to keep the status bar visible.
        return true;
    }

    /**
     * Holds the activity only through a WeakReference, so a pending handler does not keep the
     * activity reachable. Subclasses read activityRef, which may be cleared.
     */
    public static class WeakActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public WeakActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

}
