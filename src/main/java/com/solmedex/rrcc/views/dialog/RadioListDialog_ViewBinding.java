/*
 * Binds a close image, a list and a follow image of a dialog to its fields, and both images send
 * debounced clicks to the single setClick method. The constructor has to find all three ids in
 * source or it throws; unbind nulls the fields, detaches both listeners and then target, and
 * throws if run twice.
 */
package com.solmedex.rrcc.views.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class RadioListDialog_ViewBinding<T extends RadioListDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  private View followView;

  public RadioListDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    // Both listeners call the same setClick, so the dialog tells close from follow by the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setClick(v);
      }
    });
    // The list gets no listener and so no private field; it is only assigned to target.
    target.rlvRadio = finder.findRequiredViewAsType(source, R.id.rlv_radio, "field 'rlvRadio'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.iv_follow, "field 'ivFollow' and method 'setClick'");
    target.ivFollow = finder.castView(view, R.id.iv_follow, "field 'ivFollow'", ImageView.class);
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCancel = null;
    target.rlvRadio = null;
    target.ivFollow = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    followView.setOnClickListener(null);
    followView = null;

    this.target = null;
  }
}
