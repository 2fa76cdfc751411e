/*
 * Binds CCreateServiceProtocolActivity's service-protocol text and title from the source, and
 * forwards menu icon taps to its onClick. unbind clears the fields and the listener, and may run
 * only once.
 */
package com.solmedex.omsdk.modules.social.community;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class CCreateServiceProtocolActivity_ViewBinding<T extends CCreateServiceProtocolActivity> implements Unbinder {
  protected T target;

  private View menuView;

  public CCreateServiceProtocolActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tvServiceProtocol = finder.findRequiredViewAsType(source, R.id.tv_service_protocol, "field 'tvServiceProtocol'", TextView.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // The menu icon is held only by this binding. Its description string names onClick in the
    // error thrown when iv_menu is absent.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // This fails on a second call, since the last step of unbind nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvServiceProtocol = null;
    target.tvTitle = null;

    menuView.setOnClickListener(null);
    menuView = null;

    this.target = null;
  }
}
