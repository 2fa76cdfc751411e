/*
 * Binds a close image and a follow text of a dialog to its fields and routes both views' debounced
 * clicks to setClick. unbind clears those two fields, detaches the two listeners and nulls target,
 * so it works only once.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class RadioNullDialog_ViewBinding<T extends RadioNullDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  private View followView;

  public RadioNullDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setClick(v);
      }
    });
    // The follow control is checked as a TextView; if the layout's tv_follow is another type,
    // castView throws IllegalStateException naming tvFollow.
    view = finder.findRequiredView(source, R.id.tv_follow, "field 'tvFollow' and method 'setClick'");
    target.tvFollow = finder.castView(view, R.id.tv_follow, "field 'tvFollow'", TextView.class);
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCancel = null;
    target.tvFollow = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    followView.setOnClickListener(null);
    followView = null;

    this.target = null;
  }
}
