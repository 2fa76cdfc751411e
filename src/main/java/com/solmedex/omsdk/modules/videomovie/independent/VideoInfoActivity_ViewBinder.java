/*
 * ButterKnife binder that creates a VideoInfoActivity_ViewBinding for the given target, finder and
 * source.
 */
package com.solmedex.omsdk.modules.videomovie.independent;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoInfoActivity_ViewBinder implements ViewBinder<VideoInfoActivity> {
  @Override
  public Unbinder bind(Finder finder, VideoInfoActivity target, Object source) {
    return new VideoInfoActivity_ViewBinding<>(target, finder, source);
  }
}
