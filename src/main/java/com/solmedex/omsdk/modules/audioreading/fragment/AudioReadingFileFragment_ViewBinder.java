/*
 * Binds an AudioReadingFileFragment's views for ButterKnife by creating an
 * AudioReadingFileFragment_ViewBinding from the target, finder and source, and returns it as the
 * Unbinder.
 */
package com.solmedex.omsdk.modules.audioreading.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioReadingFileFragment_ViewBinder implements ViewBinder<AudioReadingFileFragment> {
  public Unbinder bind(Finder finder, AudioReadingFileFragment target, Object source) {
    return new AudioReadingFileFragment_ViewBinding<>(target, finder, source);
  }
}
