/*
 * Binds two text fields, tvTitle and tvRight, on target. It sends clicks from tv_right and iv_menu
 * to the same target.onClick. unbind nulls both fields, detaches both listeners and clears target,
 * and it fails if called twice.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class WorkSettingActivity_ViewBinding<T extends WorkSettingActivity> implements Unbinder {
  protected T target;

  private View viewTvRight;

  private View viewIvMenu;

  public WorkSettingActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    viewTvRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // iv_menu gets no field here, only a listener. Its view is stored so unbind can detach it.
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
    // A second unbind fails here because target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tvRight = null;

    viewTvRight.setOnClickListener(null);
    viewTvRight = null;
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;

    this.target = null;
  }
}
