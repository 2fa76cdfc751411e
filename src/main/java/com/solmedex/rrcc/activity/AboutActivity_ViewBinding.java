/*
 * Wires the about screen's views to the target activity. The title and version texts become
 * fields, and four views (two of them also stored as fields) send their taps to the one setOnClick
 * method through debouncing listeners. The binder keeps its own reference to each tapped view, so
 * unbind can still detach the listeners after it has nulled the target's fields. A second unbind
 * throws.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  private View btnCheckNewView;

  private View btnChareView;

  private View ivMenuView;

  private View ivAboutIconView;

  public AboutActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is not in the layout or the view is of another
    // type, so every id here must exist in the activity's content view.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    View view;
    // The view is looked up once, then both stored in btnCheckNew and given the click listener;
    // the description string only feeds the error message for a missing view.
    view = finder.findRequiredView(source, R.id.btn_check_new, "field 'btnCheckNew' and method 'setOnClick'");
    target.btnCheckNew = finder.castView(view, R.id.btn_check_new, "field 'btnCheckNew'", TextView.class);
    btnCheckNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_chare, "field 'btnChare' and method 'setOnClick'");
    target.btnChare = finder.castView(view, R.id.btn_chare, "field 'btnChare'", TextView.class);
    btnChareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    // iv_menu only gets a listener; the activity holds no field for it, so the binder's ivMenuView
    // is its only reference here.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'setOnClick'");
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_about_icon, "method 'setOnClick'");
    ivAboutIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tvVersion = null;
    target.btnCheckNew = null;
    target.btnChare = null;

    // Listeners are removed through the binder's own references, because the target's fields were
    // already nulled just above.
    btnCheckNewView.setOnClickListener(null);
    btnCheckNewView = null;
    btnChareView.setOnClickListener(null);
    btnChareView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    ivAboutIconView.setOnClickListener(null);
    ivAboutIconView = null;

    this.target = null;
  }
}
