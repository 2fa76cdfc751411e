/*
 * Binds a CommunityUserInfoActivity's layout in two groups. Four display views go into the
 * target's fields. Five views (iv_menu and the rl_name, rl_photo, rl_phone and tv_logout rows)
 * only get debouncing listeners that forward to target.onClick. Those five are held solely by this
 * object, so unbind is the only place that can remove their listeners.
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
 * Binds the views of a CommunityUserInfoActivity activity and routes clicks on iv_menu, rl_name,
 * rl_photo, rl_phone, tv_logout to its onClick. unbind may run only once.
 */
public class CommunityUserInfoActivity_ViewBinding<T extends CommunityUserInfoActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;
  private View viewRlName;
  private View viewRlPhoto;
  private View viewRlPhone;
  private View viewTvLogout;

  public CommunityUserInfoActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPhone = finder.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivPhoto = finder.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    // The description says method only, so the view is neither cast nor stored in the target; a
    // missing id still throws, with that description in the message.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_name, "method 'onClick'");
    viewRlName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_photo, "method 'onClick'");
    viewRlPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_phone, "method 'onClick'");
    viewRlPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_logout goes through the same onClick as the rows, and DebouncingOnClickListener ignores
    // clicks that arrive in quick succession, so a double tap normally reaches onClick once.
    view = finder.findRequiredView(source, R.id.tv_logout, "method 'onClick'");
    viewTvLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only these four display fields exist on the target; the five click-only views are released
    // through the kept references below.
    target.tvTitle = null;
    target.tvPhone = null;
    target.tvName = null;
    target.ivPhoto = null;

    // Each removed listener captured target, and clearing it stops clicks from reaching onClick
    // after unbind.
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewRlName.setOnClickListener(null);
    viewRlName = null;
    viewRlPhoto.setOnClickListener(null);
    viewRlPhoto = null;
    viewRlPhone.setOnClickListener(null);
    viewRlPhone = null;
    viewTvLogout.setOnClickListener(null);
    viewTvLogout = null;

    this.target = null;
  }
}
