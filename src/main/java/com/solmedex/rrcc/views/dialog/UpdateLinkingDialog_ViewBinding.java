/*
 * Wires an UpdateLinkingDialog to its inflated views. The cancel image becomes the dialog's
 * ivCancel. The cancel, yes and no views all get debouncing listeners that call the same setClick
 * method. unbind may run only once: it nulls ivCancel and detaches the three listeners.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class UpdateLinkingDialog_ViewBinding<T extends UpdateLinkingDialog> implements Unbinder {
  protected T target;

  private View cancelView;
  private View yesView;
  private View noView;

  public UpdateLinkingDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing or the view is not an ImageView, and the description
    // string names the field and method in the error.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.setClick(clickedView);
      }
    });
    // Yes and no reach the same setClick as cancel; it receives the clicked view, so it can tell
    // the three apart by id.
    view = finder.findRequiredView(source, R.id.tv_yes, "method 'setClick'");
    yesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.setClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_no, "method 'setClick'");
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.setClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Running unbind twice throws instead of using cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCancel = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    yesView.setOnClickListener(null);
    yesView = null;
    noView.setOnClickListener(null);
    noView = null;

    this.target = null;
  }
}
