/*
 * Binds an AboutFragment's version TextView, the check-new and btn_chare TextViews and the back
 * ImageView, and sends clicks on the last three to setOnClick. Each clickable view is also kept
 * privately so unbind can clear its listener after nulling the four target fields.
 */
package com.solmedex.rrcc.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class AboutFragment_ViewBinding<T extends AboutFragment> implements Unbinder {
  protected T target;

  private View btnCheckNewView;

  private View ivBackView;

  private View btnChareView;

  public AboutFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // tvVersion has no listener and needs no private reference.
    target.tvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    View view;
    view = finder.findRequiredView(source, R.id.btn_check_new, "field 'btnCheckNew' and method 'setOnClick'");
    target.btnCheckNew = finder.castView(view, R.id.btn_check_new, "field 'btnCheckNew'", TextView.class);
    btnCheckNewView = view;
    // Clicks from all three views reach setOnClick with the clicked view v. They are debounced, so
    // a quick double tap arrives once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'setOnClick'");
    // castView throws if iv_back is not an ImageView; the other two clickable views must be
    // TextViews.
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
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
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvVersion = null;
    target.btnCheckNew = null;
    target.ivBack = null;
    target.btnChare = null;

    // Listeners are cleared while the references still exist. The anonymous listeners capture
    // target, so this releases it from the views.
    btnCheckNewView.setOnClickListener(null);
    btnCheckNewView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnChareView.setOnClickListener(null);
    btnChareView = null;

    this.target = null;
  }
}
