/*
 * Binds a PhotoManageActivity to its layout, filling ten fields with header widgets, a bottom bar
 * and the photo RecyclerView. Only the menu icon and the begin label get click handling, and both
 * go to onClick; the rest are plain lookups. The binding holds the target until unbind, which
 * nulls every field, removes both listeners and rejects a second call.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class PhotoManageActivity_ViewBinding<T extends PhotoManageActivity> implements Unbinder {
  protected T target;

  /**
   * Same object as target.ivMenu; this private copy survives unbind's nulling of the field so the
   * listener can still be cleared.
   */
  private View ivMenuView;

  private View tvBeginView;

  public PhotoManageActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, and it is the text reported if
    // the view is missing or of the wrong type.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // These views are looked up without a listener, so no private copy is kept for them.
    target.ivChangeRad = finder.findRequiredViewAsType(source, R.id.iv_change_rad, "field 'ivChangeRad'", ImageView.class);
    target.ivFollowRad = finder.findRequiredViewAsType(source, R.id.iv_follow_rad, "field 'ivFollowRad'", ImageView.class);
    target.ivSearch = finder.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    // tvRight is bound from R.id.tv_right. PhotoPickActivity_ViewBinding binds the same id to a field
    // named tvTopRight.
    target.tvRight = finder.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.rlHeadBg = finder.findRequiredViewAsType(source, R.id.rl_head_bg, "field 'rlHeadBg'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.tv_begin, "field 'tvBegin' and method 'onClick'");
    target.tvBegin = finder.castView(view, R.id.tv_begin, "field 'tvBegin'", TextView.class);
    tvBeginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.layBottom = finder.findRequiredViewAsType(source, R.id.lay_bottom, "field 'layBottom'", LinearLayout.class);
    // rvPhoto is bound from R.id.rv_list, an id that does not match the field name; the layout
    // must contain that id.
    target.rvPhoto = finder.findRequiredViewAsType(source, R.id.rv_list, "field 'rvPhoto'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ivMenu = null;
    target.tvTitle = null;
    target.ivChangeRad = null;
    target.ivFollowRad = null;
    target.ivSearch = null;
    target.tvRight = null;
    target.rlHeadBg = null;
    target.tvBegin = null;
    target.layBottom = null;
    target.rvPhoto = null;

    // Only the two clickable views have listeners to remove; nulling the fields above does not
    // detach them.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    tvBeginView.setOnClickListener(null);
    tvBeginView = null;

    this.target = null;
  }
}
