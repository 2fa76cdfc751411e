/*
 * Connects an AudioCoursePlayActivity to its layout. The constructor looks up the player, two
 * progress labels and the seek bar by id and stores them in the activity's fields. Clicks on the
 * exit area and on the orientation toggle both go to the activity's single onClick. unbind
 * reverses all of this and may run only once, after the constructor.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.views.player.YyAudioCoursePlayer;

public class AudioCoursePlayActivity_ViewBinding<T extends AudioCoursePlayActivity> implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can detach this view's click listener; the activity has no field for this
   * view.
   */
  private View llyExitView;

  private View ivChangeOrientationView;

  public AudioCoursePlayActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mYyPlayer = finder.findRequiredViewAsType(source, R.id.yy_player, "field 'mYyPlayer'", YyAudioCoursePlayer.class);
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_play, "field 'tvProgress'", TextView.class);
    target.tvDuration = finder.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.sbProgress = finder.findRequiredViewAsType(source, R.id.sb, "field 'sbProgress'", SeekBar.class);
    // Each required lookup throws if source lacks the id, so the layout must contain every id used
    // here.
    view = finder.findRequiredView(source, R.id.lly_exit, "method 'onClick'");
    llyExitView = view;
    // Both click targets call the same onClick with the clicked view, so any branching on which
    // control was pressed has to use that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_change_orientation, "method 'onClick'");
    ivChangeOrientationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mYyPlayer = null;
    target.tvProgress = null;
    target.tvDuration = null;
    target.sbProgress = null;

    // Removing the listeners frees the anonymous listeners, which capture target, so these views
    // stop keeping the activity reachable.
    llyExitView.setOnClickListener(null);
    llyExitView = null;
    ivChangeOrientationView.setOnClickListener(null);
    ivChangeOrientationView = null;

    this.target = null;
  }
}
