/*
 * Binds a MySettingActivity's title TextView and routes clicks on the views with ids iv_menu,
 * rl_works, rl_courseware and rl_journalist to the one onClick method. None of the four has a
 * target field, so unbind relies on the private references kept here to clear their listeners.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MySettingActivity_ViewBinding<T extends MySettingActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;

  private View viewRlWorks;

  private View viewRlCourseware;

  private View viewRlJournalist;

  public MySettingActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The description mentions only the method, since this view fills no field. findRequiredView
    // still throws if the id is missing.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    viewIvMenu = view;
    // All four listeners call the same onClick with the clicked view, so v is what distinguishes
    // them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_works, "method 'onClick'");
    viewRlWorks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_courseware, "method 'onClick'");
    viewRlCourseware = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_journalist, "method 'onClick'");
    viewRlJournalist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;

    // Each listener is cleared before its reference is dropped, because after that nothing here
    // points at the view.
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewRlWorks.setOnClickListener(null);
    viewRlWorks = null;
    viewRlCourseware.setOnClickListener(null);
    viewRlCourseware = null;
    viewRlJournalist.setOnClickListener(null);
    viewRlJournalist = null;

    this.target = null;
  }
}
