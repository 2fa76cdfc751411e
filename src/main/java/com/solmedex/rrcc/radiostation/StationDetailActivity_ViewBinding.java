/*
 * Binds the station-detail screen's container, menu icon and title into its activity, with a
 * debounced click on the menu icon calling onClick. The menu icon's view is kept in menuView so
 * unbind can remove that listener; unbind nulls target last, so calling it again throws.
 */
package com.solmedex.rrcc.radiostation;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class StationDetailActivity_ViewBinding<T extends StationDetailActivity>
    implements Unbinder {
  protected T target;

  private View menuView;

  public StationDetailActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    View view;
    // One lookup serves both as the ivMenu field, after castView to ImageView, and as the click
    // source.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvTitle is bound after the listener is attached; the lookups do not depend on each other, so
    // their order has no effect.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.ivMenu = null;
    target.tvTitle = null;

    menuView.setOnClickListener(null);
    menuView = null;

    this.target = null;
  }
}
