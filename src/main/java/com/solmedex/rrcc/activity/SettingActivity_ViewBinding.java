/*
 * Binds a settings screen. tvTitle and ivMenu become fields on target, and six views get debounced
 * click listeners. Every listener forwards to the single target.onClick, so that method has to
 * tell the clicked view apart from the view it receives. unbind nulls the two fields, removes the
 * six listeners and clears target.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  private View viewRlMyFm;

  private View viewRlMySetting;

  private View viewRlSolution;

  private View viewRlFeedback;

  private View viewRlAbout;

  private View viewIvMenu;

  public SettingActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // tv_title is only a field, with no listener, so nothing is stored for unbind to detach.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // iv_menu is both a field and a click source, so it is found once, cast for the field and kept
    // in viewIvMenu.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining five ids have no target fields. Each view is kept only so unbind can remove
    // its listener.
    view = finder.findRequiredView(source, R.id.rl_my_fm, "method 'onClick'");
    viewRlMyFm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_solution, "method 'onClick'");
    viewRlSolution = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about, "method 'onClick'");
    viewRlAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback, "method 'onClick'");
    viewRlFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The lookup order only decides which missing id fails first. It differs from the field order
    // without effect.
    view = finder.findRequiredView(source, R.id.rl_my_setting, "method 'onClick'");
    viewRlMySetting = view;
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
    // target is nulled at the end of unbind, so a repeat call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivMenu = null;

    // Each of the six stored views loses its listener, which drops its reference to the activity.
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewRlMyFm.setOnClickListener(null);
    viewRlMyFm = null;
    viewRlSolution.setOnClickListener(null);
    viewRlSolution = null;
    viewRlAbout.setOnClickListener(null);
    viewRlAbout = null;
    viewRlFeedback.setOnClickListener(null);
    viewRlFeedback = null;
    viewRlMySetting.setOnClickListener(null);
    viewRlMySetting = null;

    this.target = null;
  }
}
