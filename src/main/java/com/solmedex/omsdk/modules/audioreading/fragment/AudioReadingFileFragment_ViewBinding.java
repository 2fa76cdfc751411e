/*
 * Construction finds rv_file and tv_prompt in source and writes them into the
 * AudioReadingFileFragment's fields. Neither view gets a listener, so unbind only has to null the
 * two fields and then target.
 */
package com.solmedex.omsdk.modules.audioreading.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class AudioReadingFileFragment_ViewBinding<T extends AudioReadingFileFragment> implements Unbinder {
  protected T target;

  public AudioReadingFileFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A required lookup throws if the id is missing or the view is not of the given class, naming
    // the field in the message.
    target.rvFile = finder.findRequiredViewAsType(source, R.id.rv_file, "field 'rvFile'", RecyclerView.class);
    target.tvPrompt = finder.findRequiredViewAsType(source, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvFile = null;
    target.tvPrompt = null;

    this.target = null;
  }
}
