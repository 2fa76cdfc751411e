/*
 * Wires MyRadioStationFragment to its inflated layout. The constructor looks up three views by id
 * in source and stores them in the fragment's fields, then attaches debounced click listeners to
 * the menu and follow icons; unbind reverses both steps. The binding must be built after the
 * layout exists, and unbind may run only once.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MyRadioStationFragment_ViewBinding<T extends MyRadioStationFragment> implements Unbinder {
  protected T target;

  private View viewMenu;

  private View viewFollow;

  public MyRadioStationFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.srlData = finder.findRequiredViewAsType(source, R.id.srl_data, "field 'srlData'", SwipeRefreshLayout.class);
    target.noDataView = finder.findRequiredViewAsType(source, R.id.ll_nodata, "field 'noDataView'", LinearLayout.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // Both icons forward to the same onBtnClick, so the fragment must tell them apart by the
    // clicked view, for example by its id.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onBtnClick'");
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_follow, "method 'onBtnClick'");
    viewFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.srlData = null;
    target.noDataView = null;
    target.mRecyclerView = null;

    // The listener views are kept in fields only so they can be detached here. The anonymous
    // listeners hold the final target, so leaving them set would keep the fragment reachable from
    // the views.
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewFollow.setOnClickListener(null);
    viewFollow = null;

    this.target = null;
  }
}
