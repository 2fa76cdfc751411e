/*
 * Binds UpdateAppDialog's view fields and click handlers. The constructor looks up each required
 * view by id, assigns it into the target's fields, and sends clicks on the close icon and the
 * update button to onViewClick through debouncing listeners. unbind undoes this once by clearing
 * the fields, listeners and target, and it throws if called again.
 */
package com.solmedex.omsdk.views.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class UpdateAppDialog_ViewBinding<T extends UpdateAppDialog> implements Unbinder {
  protected T target;

  private View viewIvCancel;

  private View viewTvBtnUpdate;

  public UpdateAppDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvUpdateContent = finder.findRequiredViewAsType(source, R.id.tv_update_content, "field 'tvUpdateContent'", TextView.class);
    target.tvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // The close icon serves both the tvCancel field and a click handler, so it is found once, then
    // cast to ImageView and kept for unbind.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'tvCancel' and method 'onViewClick'");
    target.tvCancel = finder.castView(view, R.id.iv_cancel, "field 'tvCancel'", ImageView.class);
    viewIvCancel = view;
    // DebouncingOnClickListener filters rapid repeat taps before they reach onViewClick, so a
    // quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_btn_update, "method 'onViewClick'");
    viewTvBtnUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvUpdateContent = null;
    target.tvVersion = null;
    target.tvCancel = null;

    // Removing the listeners drops the anonymous classes' references to the target dialog along
    // with the stored views.
    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
    viewTvBtnUpdate.setOnClickListener(null);
    viewTvBtnUpdate = null;

    this.target = null;
  }
}
