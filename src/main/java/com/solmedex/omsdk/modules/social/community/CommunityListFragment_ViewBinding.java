/*
 * Stores the fragment's single bound view, the rv_file RecyclerView, in its rvFile field and
 * clears it on unbind; no listeners are set, so no view is kept here.
 */
package com.solmedex.omsdk.modules.social.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the views of a CommunityListFragment fragment. unbind may run only once.
 */
public class CommunityListFragment_ViewBinding<T extends CommunityListFragment> implements Unbinder {
  protected T target;

  public CommunityListFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.rvFile = finder.findRequiredViewAsType(source, R.id.rv_file, "field 'rvFile'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind ends by nulling target, so this catches a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvFile = null;

    this.target = null;
  }
}
