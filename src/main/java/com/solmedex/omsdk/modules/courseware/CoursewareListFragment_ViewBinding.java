/*
 * Connects CoursewareListFragment's RecyclerView and empty-state view to the source, and sends
 * taps on the add icon to its onClick. unbind clears both fields and the listener, and may run
 * only once.
 */
package com.solmedex.omsdk.modules.courseware;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class CoursewareListFragment_ViewBinding<T extends CoursewareListFragment> implements Unbinder {
  protected T fragment;

  private View addView;

  public CoursewareListFragment_ViewBinding(final T fragment, Finder finder, Object source) {
    this.fragment = fragment;

    fragment.rvMovie = finder.findRequiredViewAsType(source, R.id.rv_movie, "field 'rvMovie'", RecyclerView.class);
    // emptyView is bound as a plain View with no type check, unlike rvMovie.
    fragment.emptyView = finder.findRequiredView(source, R.id.courseware_list_empty, "field 'emptyView'");
    addView = finder.findRequiredView(source, R.id.iv_add, "method 'onClick'");
    addView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T fragment = this.fragment;
    // this.fragment is cleared last, so calling unbind a second time throws.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    fragment.rvMovie = null;
    fragment.emptyView = null;

    addView.setOnClickListener(null);
    addView = null;

    this.fragment = null;
  }
}
