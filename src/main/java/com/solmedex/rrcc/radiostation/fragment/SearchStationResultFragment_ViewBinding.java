/*
 * Attaches SearchStationResultFragment's result RecyclerView, found by rcv_cch_result in source,
 * and detaches it in unbind, where a null target marks the bindings as already cleared so a
 * repeated call throws.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class SearchStationResultFragment_ViewBinding<T extends SearchStationResultFragment> implements Unbinder {
  protected T target;

  public SearchStationResultFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.rcvCchResult = finder.findRequiredViewAsType(source, R.id.rcv_cch_result, "field 'rcvCchResult'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rcvCchResult = null;

    this.target = null;
  }
}
