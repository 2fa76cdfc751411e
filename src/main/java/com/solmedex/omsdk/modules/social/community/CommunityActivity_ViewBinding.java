/*
 * Connects a CommunityActivity to its layout: the constructor looks up each view through the
 * Finder, stores it in the target's field, and gives iv_menu a debouncing listener that forwards
 * to target.onClick, and unbind reverses this. The extra reference to iv_menu lets unbind remove
 * its listener, which captures target, after the field itself is cleared.
 */
package com.solmedex.omsdk.modules.social.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the views of a CommunityActivity activity and routes clicks on iv_menu to its onClick.
 * unbind may run only once.
 */
public class CommunityActivity_ViewBinding<T extends CommunityActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;

  public CommunityActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind ends by nulling this.target, so this check is what rejects a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivMenu = null;
    target.container = null;
    target.tvTitle = null;

    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;

    this.target = null;
  }
}
