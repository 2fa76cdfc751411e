/*
 * Binds the my-movie fragment's tab layout, pager, header and user-info views into its fields and
 * routes clicks on three of them to the single method setOnClick, which must tell them apart by
 * the clicked view. The three clickable views are kept in fields so that unbind can detach their
 * listeners after it clears the target's view fields.
 */
package com.solmedex.rrcc.mymovie;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MyMovieFragment_ViewBinding<T extends MyMovieFragment> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners; they are not exposed
   * to the target.
   */
  private View viewChangeRad;

  private View viewMenu;

  private View viewUserInfo;

  public MyMovieFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tabLayoutMovie = finder.findRequiredViewAsType(source, R.id.tab_layout_movie, "field 'tabLayoutMovie'", TabLayout.class);
    target.viewPagerMovie = finder.findRequiredViewAsType(source, R.id.view_pager_movie, "field 'viewPagerMovie'", ViewPager.class);
    // One view instance is both stored as ivSetting and given the listener, so findRequiredView is
    // followed by castView rather than findRequiredViewAsType.
    view = finder.findRequiredView(source, R.id.iv_change_rad, "field 'ivSetting' and method 'setOnClick'");
    target.ivSetting = finder.castView(view, R.id.iv_change_rad, "field 'ivSetting'", ImageView.class);
    viewChangeRad = view;
    // DebouncingOnClickListener collapses rapid repeat clicks, so a quick double tap reaches
    // setOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'setOnClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    target.ivPhoto = finder.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = finder.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    // The user-info row gets only a click listener; the target has no field for it, so only
    // viewUserInfo refers to it.
    view = finder.findRequiredView(source, R.id.rl_user_info, "method 'setOnClick'");
    viewUserInfo = view;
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

    target.tabLayoutMovie = null;
    target.viewPagerMovie = null;
    target.ivSetting = null;
    target.tvTitle = null;
    target.ivMenu = null;
    target.ivPhoto = null;
    target.tvName = null;
    target.tvPhone = null;

    // Listeners are removed before the references drop, so the views no longer hold anonymous
    // listeners that call into the fragment.
    viewChangeRad.setOnClickListener(null);
    viewChangeRad = null;
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewUserInfo.setOnClickListener(null);
    viewUserInfo = null;

    this.target = null;
  }
}
