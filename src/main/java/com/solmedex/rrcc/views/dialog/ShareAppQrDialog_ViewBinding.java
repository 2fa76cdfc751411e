/*
 * Binds only the close control of a dialog and sends its debounced clicks to setClick; no field on
 * the dialog is assigned, so unbind just detaches that listener and nulls target.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ShareAppQrDialog_ViewBinding<T extends ShareAppQrDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  public ShareAppQrDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Only the method is named in the description because iv_cancel is not stored on target;
    // cancelView exists just for unbind.
    view = finder.findRequiredView(source, R.id.iv_cancel, "method 'setClick'");
    cancelView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
