/*
 * Binds the close image of an upload dialog to its ivCancel field and forwards its debounced
 * clicks to setClick; unbind clears the field, the listener and target, and may run only once.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MovieUploadSucessDialog_ViewBinding<T extends MovieUploadSucessDialog> implements Unbinder {
  protected T target;

  private View closeView;

  public MovieUploadSucessDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // The same view becomes both the ivCancel field and the click source; a missing iv_cancel id,
    // or a view that is not an ImageView, throws IllegalStateException.
    View view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCancel = null;

    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
