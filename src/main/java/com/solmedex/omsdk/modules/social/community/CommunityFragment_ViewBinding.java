/*
 * Binds a CommunityFragment's layout: fifteen views are found through the Finder and written into
 * the fragment's fields, and iv_release, tv_add and tv_circle_manager get debouncing listeners
 * that forward to the one target.onClick. Every lookup is required, so a layout lacking any id
 * fails at construction. unbind must follow construction and undoes it in three steps: fields
 * first, then listeners, then the target reference.
 */
package com.solmedex.omsdk.modules.social.community;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the views of a CommunityFragment fragment and routes clicks on iv_release, tv_add,
 * tv_circle_manager to its onClick. unbind may run only once.
 */
public class CommunityFragment_ViewBinding<T extends CommunityFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can reach these views; tv_add and tv_circle_manager have no field in the
   * target to reach them through.
   */
  private View viewIvRelease;
  private View viewTvAdd;
  private View viewTvCircleManager;

  public CommunityFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.ivBg = finder.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.ivIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    // Some field names differ from their ids (appBar, tl_main, vp_main, swipeRefresh), and the
    // error text quotes the field, so a missing view is reported under its field name.
    target.appBarLayout = finder.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
    target.clStationDetail = finder.findRequiredViewAsType(source, R.id.cl_station_detail, "field 'clStationDetail'", CoordinatorLayout.class);
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tl_main, "field 'tabLayout'", TabLayout.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.vp_main, "field 'viewPager'", ViewPager.class);
    target.rvStationRecently = finder.findRequiredViewAsType(source, R.id.rv_station_recently, "field 'rvStationRecently'", RecyclerView.class);
    // The cast fails at bind time if the layout uses a class other than TwinklingRefreshLayout for
    // this id.
    target.refreshLayout = finder.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.viewAdd = finder.findRequiredView(source, R.id.view_add, "field 'viewAdd'");
    target.rlRelease = finder.findRequiredViewAsType(source, R.id.rl_release, "field 'rlRelease'", RelativeLayout.class);
    // iv_release is looked up once and used twice: it is cast for the ivRelease field and kept
    // untyped for the listener, so both refer to the same view.
    view = finder.findRequiredView(source, R.id.iv_release, "field 'ivRelease' and method 'onClick'");
    target.ivRelease = finder.castView(view, R.id.iv_release, "field 'ivRelease'", ImageView.class);
    viewIvRelease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvStationName = finder.findRequiredViewAsType(source, R.id.tv_station_name, "field 'tvStationName'", TextView.class);
    target.tvStationNum = finder.findRequiredViewAsType(source, R.id.tv_station_num, "field 'tvStationNum'", TextView.class);
    target.ivTop = finder.findRequiredViewAsType(source, R.id.iv_top, "field 'ivTop'", ImageView.class);
    target.viewRadioTop = finder.findRequiredView(source, R.id.view_radio_top, "field 'viewRadioTop'");
    // Method-only bindings: nothing is written to the target, only the listener and the kept
    // reference.
    view = finder.findRequiredView(source, R.id.tv_add, "method 'onClick'");
    viewTvAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_circle_manager, "method 'onClick'");
    viewTvCircleManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBg = null;
    target.ivIcon = null;
    target.appBarLayout = null;
    target.clStationDetail = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.rvStationRecently = null;
    target.refreshLayout = null;
    target.viewAdd = null;
    target.rlRelease = null;
    target.ivRelease = null;
    target.tvStationName = null;
    target.tvStationNum = null;
    target.ivTop = null;
    target.viewRadioTop = null;

    // Each anonymous listener holds target, so without this step a click after unbind would still
    // invoke onClick on a fragment whose view fields are now null.
    viewIvRelease.setOnClickListener(null);
    viewIvRelease = null;
    viewTvAdd.setOnClickListener(null);
    viewTvAdd = null;
    viewTvCircleManager.setOnClickListener(null);
    viewTvCircleManager = null;

    this.target = null;
  }
}
