/*
 * Binds a MyMovieActivity's title, TabLayout and ViewPager into its fields and sends clicks on the
 * menu view to onClick. unbind nulls the three fields, clears the click listener, and can run only
 * once.
 */
package com.solmedex.rrcc.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MyMovieActivity_ViewBinding<T extends MyMovieActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;

  public MyMovieActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tabLayoutMovie = finder.findRequiredViewAsType(source, R.id.tab_layout_movie, "field 'tabLayoutMovie'", TabLayout.class);
    // Each findRequiredViewAsType throws if its id is missing or the view is not of the given
    // class.
    target.viewPagerMovie = finder.findRequiredViewAsType(source, R.id.view_pager_movie, "field 'viewPagerMovie'", ViewPager.class);
    // iv_menu has no field on target; viewIvMenu is kept solely so unbind can clear its listener.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    viewIvMenu = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tabLayoutMovie = null;
    target.viewPagerMovie = null;

    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;

    this.target = null;
  }
}
