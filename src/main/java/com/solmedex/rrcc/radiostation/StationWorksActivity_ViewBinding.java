/*
 * Binds a single debounced click on the exit-play view to the activity's onViewClick. The activity
 * gets no view fields, so unbind only detaches that listener and clears target, and it throws if
 * called twice.
 */
package com.solmedex.rrcc.radiostation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class StationWorksActivity_ViewBinding<T extends StationWorksActivity>
    implements Unbinder {
  protected T target;

  private View backView;

  public StationWorksActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description names only the method, since lly_exit_play is looked up just to attach the
    // click.
    view = finder.findRequiredView(source, R.id.lly_exit_play, "method 'onViewClick'");
    backView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
