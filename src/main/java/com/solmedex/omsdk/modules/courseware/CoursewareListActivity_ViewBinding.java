/*
 * Connects CoursewareListActivity's title text and search icon to their views in the source, and
 * sends taps on the menu icon to its onViewClick. unbind reverses this, clearing the fields and
 * the listener, and may run only once.
 */
package com.solmedex.omsdk.modules.courseware;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class CoursewareListActivity_ViewBinding<T extends CoursewareListActivity> implements Unbinder {
  protected T activity;

  private View menuView;

  public CoursewareListActivity_ViewBinding(final T activity, Finder finder, Object source) {
    this.activity = activity;

    activity.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    activity.ivSearch = finder.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    // The menu view is kept only in this binding, not on the activity, so unbind can still reach
    // it to detach its listener.
    menuView = finder.findRequiredView(source, R.id.iv_menu, "method 'onViewClick'");
    menuView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        activity.onViewClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T activity = this.activity;
    // this.activity is nulled at the end of unbind, so a second call fails here.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    activity.tvTitle = null;
    activity.ivSearch = null;

    menuView.setOnClickListener(null);
    menuView = null;

    this.activity = null;
  }
}
