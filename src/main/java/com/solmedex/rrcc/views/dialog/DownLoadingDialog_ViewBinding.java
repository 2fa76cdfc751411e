/*
 * Binds a progress bar, a progress text and a cancel control of a download dialog to the dialog,
 * and sends debounced cancel clicks to its onViewClick; unbind reverses this and may run only
 * once.
 */
package com.solmedex.rrcc.views.dialog;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class DownLoadingDialog_ViewBinding<T extends DownLoadingDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  public DownLoadingDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.sbProgress = finder.findRequiredViewAsType(source, R.id.seekbar, "field 'sbProgress'", ContentLoadingProgressBar.class);
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    // tv_cancel gets no field on target, so cancelView is its only reference here and exists only
    // for unbind to detach the listener.
    View view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onViewClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sbProgress = null;
    target.tvProgress = null;

    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
