/*
 * Binds the my-station screen's title, follow icon, swipe-refresh layout, empty-state layout and
 * recycler view into its activity. The follow icon and the menu icon both send debounced clicks to
 * the same onBtnClick, so that method must branch on the clicked view. Both views are held so that
 * unbind can remove their listeners after the target's fields are nulled.
 */
package com.solmedex.rrcc.radiostation;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MyRadioStationActivity_ViewBinding<T extends MyRadioStationActivity>
    implements Unbinder {
  protected T target;

  private View followButton;

  private View menuButton;

  public MyRadioStationActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // The follow icon is both a field and a click source: findRequiredView followed by castView
    // keeps one view instance for both roles.
    view = finder.findRequiredView(source, R.id.iv_follow_rad, "field 'ivFollowRad' and method 'onBtnClick'");
    target.ivFollowRad = finder.castView(view, R.id.iv_follow_rad, "field 'ivFollowRad'", ImageView.class);
    followButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    target.srlData = finder.findRequiredViewAsType(source, R.id.srl_data, "field 'srlData'", SwipeRefreshLayout.class);
    // The layout id ll_nodata is stored in the field noDataView, so the field name and the id name
    // differ here.
    target.noDataView = finder.findRequiredViewAsType(source, R.id.ll_nodata, "field 'noDataView'", LinearLayout.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The menu icon is bound for clicks only and has no field on the activity.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onBtnClick'");
    menuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivFollowRad = null;
    target.srlData = null;
    target.noDataView = null;
    target.mRecyclerView = null;

    followButton.setOnClickListener(null);
    followButton = null;

    menuButton.setOnClickListener(null);
    menuButton = null;

    this.target = null;
  }
}
