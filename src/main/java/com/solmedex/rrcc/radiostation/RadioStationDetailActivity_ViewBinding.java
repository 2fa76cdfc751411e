/*
 * Each view is looked up by id in source and cast to its field's type, and a missing id or a wrong
 * view type throws inside the Finder at bind time, not later on first use. The binding keeps its
 * own references to the four clickable views so unbind can detach their listeners after the
 * target's fields are nulled. Create one instance per inflated layout and call unbind at most
 * once.
 */
package com.solmedex.rrcc.radiostation;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

/**
 * Fills the detail activity's view fields and wires four clicks, all routed to onViewClick. unbind
 * nulls the fields and removes each listener.
 */
public class RadioStationDetailActivity_ViewBinding<T extends RadioStationDetailActivity>
    implements Unbinder {
  /**
   * Non-null from construction until unbind, and it doubles as the flag that detects a repeated
   * unbind.
   */
  protected T target;

  private View tvBackView;

  private View closeButton;

  private View h5MoreButton;

  private View containerView;

  public RadioStationDetailActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Throws if wv_play is absent or is not a WebView.
    target.mWebView = finder.findRequiredViewAsType(source, R.id.wv_play, "field 'mWebView'", WebView.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // tv_back is both a field and a click source. tvBackView holds the same view so its listener
    // can be cleared.
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClick'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    tvBackView = view;
    // A DebouncingOnClickListener drops further debounced clicks until the main looper runs its
    // next post, so a quick double tap on back calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // lly_go_back is bound as a field only and gets no listener.
    target.llyGoBack = finder.findRequiredViewAsType(source, R.id.lly_go_back, "field 'llyGoBack'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.tv_close, "field 'tvClose' and method 'onViewClick'");
    target.tvClose = finder.castView(view, R.id.tv_close, "field 'tvClose'", TextView.class);
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_h5_more, "field 'btnH5More' and method 'onViewClick'");
    target.btnH5More = finder.castView(view, R.id.btn_h5_more, "field 'btnH5More'", ImageView.class);
    h5MoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // ll_container gets only a click listener and no field on the target.
    view = finder.findRequiredView(source, R.id.ll_container, "method 'onViewClick'");
    containerView = view;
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
    // Bindings can be cleared only once. A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled before the listeners are detached, and the target reference is cleared
    // last.
    target.mWebView = null;
    target.tvTitle = null;
    target.tvBack = null;
    target.llyGoBack = null;
    target.tvClose = null;
    target.btnH5More = null;

    tvBackView.setOnClickListener(null);
    tvBackView = null;

    closeButton.setOnClickListener(null);
    closeButton = null;

    h5MoreButton.setOnClickListener(null);
    h5MoreButton = null;

    containerView.setOnClickListener(null);
    containerView = null;

    this.target = null;
  }
}
