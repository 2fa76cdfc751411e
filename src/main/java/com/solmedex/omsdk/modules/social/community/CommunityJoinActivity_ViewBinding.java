/*
 * Binds a CommunityJoinActivity's layout: five text and image views are stored in the target's
 * fields, and iv_menu and tv_join, which are fields too, also get debouncing listeners that
 * forward to target.onClick. Each clickable view is reached through one lookup that feeds both the
 * cast field and the reference kept for unbind.
 */
package com.solmedex.omsdk.modules.social.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the views of a CommunityJoinActivity activity and routes clicks on iv_menu, tv_join to its
 * onClick. unbind may run only once.
 */
public class CommunityJoinActivity_ViewBinding<T extends CommunityJoinActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;
  private View viewTvJoin;

  public CommunityJoinActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivPhoto = finder.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.tvProfile = finder.findRequiredViewAsType(source, R.id.tv_profile, "field 'tvProfile'", TextView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // findRequiredView throws if iv_menu is absent, and castView throws if it is not an ImageView,
    // with the field named in each message.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_join, "field 'tvJoin' and method 'onClick'");
    target.tvJoin = finder.castView(view, R.id.tv_join, "field 'tvJoin'", TextView.class);
    viewTvJoin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNum = finder.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A cleared target marks an earlier unbind, and throwing here keeps a double teardown from
    // passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivPhoto = null;
    target.tvProfile = null;
    target.tvName = null;
    target.ivMenu = null;
    target.tvJoin = null;
    target.tvNum = null;

    // The listeners capture target, so leaving them attached would keep onClick reachable after
    // unbind.
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewTvJoin.setOnClickListener(null);
    viewTvJoin = null;

    this.target = null;
  }
}
