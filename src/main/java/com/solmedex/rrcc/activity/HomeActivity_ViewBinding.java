/*
 * Connects a HomeActivity to its main FrameLayout, its bottom LinearLayout and four TextViews, and
 * each of those four forwards clicks to the single onClick method. The clickable views are also
 * held in private fields so unbind can remove their listeners after nulling the target's fields.
 * The constructor must run before unbind, and unbind works only once.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  private View viewTvMine;

  private View viewTvIndex;

  private View viewTvCreate;

  private View viewTvCommunity;

  /**
   * target is final so the anonymous listeners can capture it. Each click passes the clicked view
   * v, which is the only thing onClick gets to tell the four views apart.
   */
  public HomeActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.flyMain = finder.findRequiredViewAsType(source, R.id.fly_main, "field 'flyMain'", FrameLayout.class);
    target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.tv_mine, "field 'tvMine' and method 'onClick'");
    target.tvMine = finder.castView(view, R.id.tv_mine, "field 'tvMine'", TextView.class);
    viewTvMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_index, "field 'tvIndex' and method 'onClick'");
    target.tvIndex = finder.castView(view, R.id.tv_index, "field 'tvIndex'", TextView.class);
    viewTvIndex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The view with id tv_create is stored in the target's tvStation field, while this class keeps
    // it as viewTvCreate.
    view = finder.findRequiredView(source, R.id.tv_create, "field 'tvStation' and method 'onClick'");
    target.tvStation = finder.castView(view, R.id.tv_create, "field 'tvStation'", TextView.class);
    viewTvCreate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_community, "field 'tvCommunity' and method 'onClick'");
    target.tvCommunity = finder.castView(view, R.id.tv_community, "field 'tvCommunity'", TextView.class);
    viewTvCommunity = view;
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
    // A repeated unbind throws, since target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flyMain = null;
    target.llBottom = null;
    target.tvMine = null;
    target.tvIndex = null;
    target.tvStation = null;
    target.tvCommunity = null;

    // Clearing each listener drops the view's hold on target, which the anonymous listener
    // captured. The stored view reference is nulled after.
    viewTvMine.setOnClickListener(null);
    viewTvMine = null;
    viewTvIndex.setOnClickListener(null);
    viewTvIndex = null;
    viewTvCreate.setOnClickListener(null);
    viewTvCreate = null;
    viewTvCommunity.setOnClickListener(null);
    viewTvCommunity = null;

    this.target = null;
  }
}
