/*
 * Binds the app guide screen. tvTitle and the back button ivBack become fields of the target, and
 * six views (the back button and five guide pictures) all send taps to onViewClick through
 * debouncing listeners. The binder keeps each tapped view in a field of its own, so unbind can
 * detach every listener. A second unbind throws.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class AppGuideActivity_ViewBinding<T extends AppGuideActivity> implements Unbinder {
  protected T target;

  private View ivMenuView;

  private View ivAgLukeView;

  private View ivAgVsView;

  private View ivAgPosterView;

  private View ivAgAudiobooksView;

  private View ivAgAlbumView;

  public AppGuideActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // The view with id iv_menu is stored under the field name ivBack and is also one of the six
    // click sources; castView throws if it is not an ImageView.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = finder.castView(view, R.id.iv_menu, "field 'ivBack'", ImageView.class);
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The five guide pictures have no fields in the activity, so until unbind their only reference
    // here is held by the binder.
    view = finder.findRequiredView(source, R.id.iv_ag_luke, "method 'onViewClick'");
    ivAgLukeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_vs, "method 'onViewClick'");
    ivAgVsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_poster, "method 'onViewClick'");
    ivAgPosterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_audiobooks, "method 'onViewClick'");
    ivAgAudiobooksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_album, "method 'onViewClick'");
    ivAgAlbumView = view;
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
    // A null target marks bindings already cleared; the check makes a repeat call fail at once
    // instead of calling setOnClickListener on the nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivBack = null;

    // Each listener is set to null before its reference is dropped, so the views no longer reach
    // the activity through their click handlers.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    ivAgLukeView.setOnClickListener(null);
    ivAgLukeView = null;
    ivAgVsView.setOnClickListener(null);
    ivAgVsView = null;
    ivAgPosterView.setOnClickListener(null);
    ivAgPosterView = null;
    ivAgAudiobooksView.setOnClickListener(null);
    ivAgAudiobooksView = null;
    ivAgAlbumView.setOnClickListener(null);
    ivAgAlbumView = null;

    this.target = null;
  }
}
