/*
 * Binds VideoInfoActivity's title, movie name text and label container from the source, with no
 * click handlers. unbind clears the three fields and may run only once.
 */
package com.solmedex.omsdk.modules.videomovie.independent;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class VideoInfoActivity_ViewBinding<T extends VideoInfoActivity>
    implements Unbinder {
  protected T activity;

  public VideoInfoActivity_ViewBinding(T activity, Finder finder, Object source) {
    this.activity = activity;

    activity.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    activity.tvMovieName = finder.findRequiredViewAsType(source, R.id.tv_movie_name, "field 'tvMovieName'", TextView.class);
    // llLabel is bound as a plain View, so no type is checked.
    activity.llLabel = finder.findRequiredView(source, R.id.ll_label, "field 'llLabel'");
  }

  @Override
  public void unbind() {
    T activity = this.activity;
    // this.activity is nulled at the end of unbind, so repeating the call throws.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");

    activity.tvTitle = null;
    activity.tvMovieName = null;
    activity.llLabel = null;

    this.activity = null;
  }
}
