/*
 * Binds StationFragment's menu icon, follow icon and title text from the layout, and sends clicks
 * on both icons to the fragment's onClick through debounced listeners; unbind clears the three
 * fields and the two listeners once.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class StationFragment_ViewBinding<T extends StationFragment> implements Unbinder {
  protected T target;

  private View viewMenu, viewFollowRad;

  public StationFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The menu view serves as both a field and a click source, so it is fetched once, cast to
    // ImageView for ivMenu, and the same instance receives the listener.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_follow_rad, "field 'ivFollowRad' and method 'onClick'");
    target.ivFollowRad = finder.castView(view, R.id.iv_follow_rad, "field 'ivFollowRad'", ImageView.class);
    viewFollowRad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivMenu = null;
    target.ivFollowRad = null;
    target.tvTitle = null;

    // Detaching the listeners matters because each anonymous listener captures target; without
    // this the views would still call into a fragment whose fields are null.
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewFollowRad.setOnClickListener(null);
    viewFollowRad = null;

    this.target = null;
  }
}
