/*
 * Connects StationDetailFragment to its layout. The constructor fills eighteen view fields by id
 * and routes clicks on the login, concern and search views to the fragment's onClick through
 * debounced listeners. unbind nulls every bound field, removes the three listeners and drops the
 * target, after which the binding cannot be reused. The fragment must not read these fields after
 * unbind, since they are then null.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.solmedex.rrcc.R;

public class StationDetailFragment_ViewBinding<T extends StationDetailFragment> implements Unbinder {
  protected T target;

  /**
   * These views hold click listeners and are kept so unbind can detach them. viewSearch has no
   * matching field on the target, so this is the only reference the binding has to it.
   */
  private View viewLogin, viewConcern, viewSearch;

  public StationDetailFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rvStationRecently = finder.findRequiredViewAsType(source, R.id.rv_station_recently, "field 'rvStationRecently'", RecyclerView.class);
    target.ivBg = finder.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.ivIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvStationName = finder.findRequiredViewAsType(source, R.id.tv_station_name, "field 'tvStationName'", TextView.class);
    target.tvStationNum = finder.findRequiredViewAsType(source, R.id.tv_station_num, "field 'tvStationNum'", TextView.class);
    // The login and concern views are each both a field and a click source. The view is found
    // once, castView checks it is a TextView for the field, and the uncast reference gets the
    // listener. The description text names both uses, so a missing-view error points at each.
    view = finder.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onClick'");
    target.btLogin = finder.castView(view, R.id.bt_login, "field 'btLogin'", TextView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_concern, "field 'btConcern' and method 'onClick'");
    target.btConcern = finder.castView(view, R.id.bt_concern, "field 'btConcern'", TextView.class);
    viewConcern = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Every lookup here is required. If any id is absent from source, or its view is not of the
    // requested class, construction fails with an IllegalStateException instead of leaving a null
    // field.
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.viewPagerBanner = finder.findRequiredViewAsType(source, R.id.view_pager_banner, "field 'viewPagerBanner'", ViewPager.class);
    target.clStationDetail = finder.findRequiredViewAsType(source, R.id.cl_station_detail, "field 'clStationDetail'", CoordinatorLayout.class);
    target.appBarLayout = finder.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    // These three are bound as plain View with no cast, so any view type at those ids is accepted.
    target.viewRecommend = finder.findRequiredView(source, R.id.view_recommend, "field 'viewRecommend'");
    target.viewWebview = finder.findRequiredView(source, R.id.view_webview, "field 'viewWebview'");
    target.webview = finder.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.rvStation = finder.findRequiredViewAsType(source, R.id.rv_station, "field 'rvStation'", RecyclerView.class);
    target.refreshLayout = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.viewRadioTop = finder.findRequiredView(source, R.id.view_radio_top, "field 'viewRadioTop'");
    // Search is click-only. All three clickable views call the same onClick, which must therefore
    // branch on the clicked view.
    view = finder.findRequiredView(source, R.id.tv_search, "method 'onClick'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; repeating it throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvStationRecently = null;
    target.ivBg = null;
    target.ivIcon = null;
    target.tvStationName = null;
    target.tvStationNum = null;
    target.btLogin = null;
    target.btConcern = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.viewPagerBanner = null;
    target.clStationDetail = null;
    target.appBarLayout = null;
    target.viewRecommend = null;
    target.viewWebview = null;
    target.webview = null;
    target.rvStation = null;
    target.refreshLayout = null;
    target.viewRadioTop = null;

    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewConcern.setOnClickListener(null);
    viewConcern = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;

    this.target = null;
  }
}
