/*
 * Binds SearchHotStationFragment's single RecyclerView from the layout on construction and clears
 * it on unbind; a missing rcv_hot_cch view makes the constructor throw, and a second unbind throws
 * IllegalStateException.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class SearchHotStationFragment_ViewBinding<T extends SearchHotStationFragment> implements Unbinder {
  protected T target;

  public SearchHotStationFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.rcvHotCch = finder.findRequiredViewAsType(source, R.id.rcv_hot_cch, "field 'rcvHotCch'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rcvHotCch = null;

    this.target = null;
  }
}
