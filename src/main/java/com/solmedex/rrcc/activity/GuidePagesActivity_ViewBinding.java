/*
 * Binds a GuidePagesActivity's ViewPager from source into vpGuide, clears that field on unbind,
 * and throws if unbind runs twice.
 */
package com.solmedex.rrcc.activity;

import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class GuidePagesActivity_ViewBinding<T extends GuidePagesActivity> implements Unbinder {
  protected T target;

  public GuidePagesActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Throws if vp_guide is missing from source or is not a ViewPager.
    target.vpGuide = finder.findRequiredViewAsType(source, R.id.vp_guide, "field 'vpGuide'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vpGuide = null;

    this.target = null;
  }
}
