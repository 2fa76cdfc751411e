/*
 * Puts the screen's VideoView into the target's vvPlayer field when built, and unbind nulls that
 * field and the target, so a second unbind throws.
 */
package com.solmedex.rrcc;

import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class TestActivity_ViewBinding<T extends TestActivity> implements Unbinder {
  protected T target;

  public TestActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The lookup throws if vv_player is missing or is not a VideoView.
    target.vvPlayer = finder.findRequiredViewAsType(source, R.id.vv_player, "field 'vvPlayer'", VideoView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vvPlayer = null;

    this.target = null;
  }
}
