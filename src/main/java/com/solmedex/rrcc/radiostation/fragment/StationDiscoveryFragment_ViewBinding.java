/*
 * Fills StationDiscoveryFragment's list and refresh-layout fields from source when constructed,
 * and clears them in unbind. No click listeners are attached, so target is the only state the
 * binding keeps between the two calls.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.solmedex.rrcc.R;

/**
 * Binds rvStation and refreshLayout, both required. Unbind nulls them, and a second call throws
 * IllegalStateException because target is already null.
 */
public class StationDiscoveryFragment_ViewBinding<T extends StationDiscoveryFragment> implements Unbinder {
  protected T target;

  public StationDiscoveryFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Lookups run in order, so if rv_station is missing the Finder throws before refreshLayout is
    // assigned.
    target.rvStation = finder.findRequiredViewAsType(source, R.id.rv_station, "field 'rvStation'", RecyclerView.class);
    target.refreshLayout = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", TwinklingRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvStation = null;
    target.refreshLayout = null;

    this.target = null;
  }
}
