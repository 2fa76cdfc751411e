/*
 * Construction fills the refresh layout, the file list, the follow icon and the title into the
 * manage activity's fields from source. It routes taps on the follow icon and on the menu icon
 * through debounced listeners to target.onClick. The menu icon has no field, so viewIvMenu is the
 * only reference unbind has to it. unbind nulls the four fields, detaches both listeners and then
 * clears target.
 */
package com.solmedex.omsdk.modules.social.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the views of a CManageActivity activity and routes clicks on iv_menu, iv_follow_rad to its
 * onClick. unbind may run only once.
 */
public class CManageActivity_ViewBinding<T extends CManageActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;
  private View viewIvFollowRad;

  public CManageActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The refresh layout comes from an outside library, yet a required lookup still throws if the
    // id refresh is missing or holds another class.
    target.refreshLayout = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.rvFile = finder.findRequiredViewAsType(source, R.id.rv_file, "field 'rvFile'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.iv_follow_rad, "field 'ivFollowRad' and method 'onClick'");
    target.ivFollowRad = finder.castView(view, R.id.iv_follow_rad, "field 'ivFollowRad'", ImageView.class);
    viewIvFollowRad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    viewIvMenu = view;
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
    // target is set to null last, so a null here means this binding was already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.rvFile = null;
    target.ivFollowRad = null;
    target.tvTitle = null;

    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewIvFollowRad.setOnClickListener(null);
    viewIvFollowRad = null;

    this.target = null;
  }
}
