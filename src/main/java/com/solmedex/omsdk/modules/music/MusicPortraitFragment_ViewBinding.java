/*
 * Construction looks up rlv_music and rlv_local_music in source and writes them straight into the
 * target's fields, with no click listeners involved.
 */
package com.solmedex.omsdk.modules.music;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the two music RecyclerViews of MusicPortraitFragment.
 */
public class MusicPortraitFragment_ViewBinding<T extends MusicPortraitFragment>
implements Unbinder
{
  protected T target;
  
  public MusicPortraitFragment_ViewBinding(T target, Finder finder, Object source)
  {
    this.target = target;
    // A missing id, or a view that is not a RecyclerView, makes this throw with the field named in
    // the message.
    target.rlvMusic = finder.findRequiredViewAsType(source, R.id.rlv_music, "field 'rlvMusic'", RecyclerView.class);
    target.rlvLocalMusic = finder.findRequiredViewAsType(source, R.id.rlv_local_music, "field 'rlvLocalMusic'", RecyclerView.class);
  }
  
  /**
   * Clears both fields; a second call throws IllegalStateException.
   */
  public void unbind()
  {
    T t = this.target;
    // target is nulled last, so a null here means unbind already ran.
    if (t == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    t.rlvMusic = null;
    t.rlvLocalMusic = null;
    this.target = null;
  }
}
