/*
 * Binds the views of an AudioCourseMakeActivity layout to the activity's fields and routes clicks
 * on eight of them to the activity's one onClick(View). The eight are the menu icon, the begin,
 * recording, pause, try and save check boxes, and previous and next. The constructor does every
 * lookup and listener setup. unbind() undoes it: it nulls every target field, removes each click
 * listener and drops the target, so it can run only once. The clickable views are also kept in
 * fields of this binding, so unbind() can still reach them after the activity's fields are
 * cleared.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.views.MyViewPager;
import com.solmedex.omsdk.views.MultiTouchViewPager;
import com.solmedex.omsdk.views.player.YyAudioCoursePlayer;

public class AudioCourseMakeActivity_ViewBinding<T extends AudioCourseMakeActivity> implements Unbinder {
  protected T target;

  /**
   * These private references to the clickable views exist only so unbind() can remove their
   * listeners once the target's own fields have been nulled.
   */
  private View ivMenuView;

  private View cbBeginView;

  private View cbRecordingView;

  private View cbPauseView;

  private View cbTryView;

  private View cbSaveView;

  private View tvPreviousView;

  private View tvNextView;

  public AudioCourseMakeActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // view is reused for each clickable view: it is looked up once as a plain View, cast into the
    // target field, saved here and given a listener.
    View view;
    // findRequiredView throws if iv_menu is absent. The description string names both the field
    // and the method for that error.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // DebouncingOnClickListener ignores further clicks until a reset it posts after the first one
    // has run, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All eight listeners call the same target.onClick, which has to tell the views apart by
        // clickedView's id.
        target.onClick(clickedView);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.cb_begin, "field 'cbBegin' and method 'onClick'");
    target.cbBegin = finder.castView(view, R.id.cb_begin, "field 'cbBegin'", CheckBox.class);
    cbBeginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rlBottomBegin = finder.findRequiredViewAsType(source, R.id.rl_bottom_begin, "field 'rlBottomBegin'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.cb_recording, "field 'cbRecording' and method 'onClick'");
    target.cbRecording = finder.castView(view, R.id.cb_recording, "field 'cbRecording'", CheckBox.class);
    cbRecordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rlBottomRecording = finder.findRequiredViewAsType(source, R.id.rl_bottom_recording, "field 'rlBottomRecording'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.cb_pause, "field 'cbPause' and method 'onClick'");
    target.cbPause = finder.castView(view, R.id.cb_pause, "field 'cbPause'", CheckBox.class);
    cbPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_try, "field 'cbTry' and method 'onClick'");
    target.cbTry = finder.castView(view, R.id.cb_try, "field 'cbTry'", CheckBox.class);
    cbTryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_save, "field 'cbSave' and method 'onClick'");
    target.cbSave = finder.castView(view, R.id.cb_save, "field 'cbSave'", CheckBox.class);
    cbSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rlBottomPause = finder.findRequiredViewAsType(source, R.id.rl_bottom_pause, "field 'rlBottomPause'", RelativeLayout.class);
    // tvProgress is cast to Chronometer, so the layout's tv_progress must be one, or binding
    // fails.
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", Chronometer.class);
    target.pbFooter = finder.findRequiredViewAsType(source, R.id.pb_footer, "field 'pbFooter'", ProgressBar.class);
    target.tvPosition = finder.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    // llCountdown, viewMiddleRecording and viewMiddleBegin are bound as plain View with no cast,
    // so any view type in the layout is accepted.
    target.llCountdown = finder.findRequiredView(source, R.id.ll_countdown, "field 'llCountdown'");
    target.tvCountdown = finder.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
    target.tvCountdownPrompt = finder.findRequiredViewAsType(source, R.id.tv_countdown_prompt, "field 'tvCountdownPrompt'", TextView.class);
    target.viewPagerBegin = finder.findRequiredViewAsType(source, R.id.view_pager_begin, "field 'viewPagerBegin'", MyViewPager.class);
    target.viewPagerRecording = finder.findRequiredViewAsType(source, R.id.view_pager_recording, "field 'viewPagerRecording'", MultiTouchViewPager.class);
    target.viewMiddleRecording = finder.findRequiredView(source, R.id.view_middle_recording, "field 'viewMiddleRecording'");
    target.viewMiddleBegin = finder.findRequiredView(source, R.id.view_middle_begin, "field 'viewMiddleBegin'");
    view = finder.findRequiredView(source, R.id.tv_previous, "field 'tvPrevious' and method 'onClick'");
    target.tvPrevious = finder.castView(view, R.id.tv_previous, "field 'tvPrevious'", TextView.class);
    tvPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onClick'");
    target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvLimit = finder.findRequiredViewAsType(source, R.id.tv_limit, "field 'tvLimit'", TextView.class);
    target.mYyPlayer = finder.findRequiredViewAsType(source, R.id.yy_player, "field 'mYyPlayer'", YyAudioCoursePlayer.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind() twice throws here, since the first call sets this.target to null at its
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ivMenu = null;
    target.tvTitle = null;
    target.cbBegin = null;
    target.rlBottomBegin = null;
    target.cbRecording = null;
    target.rlBottomRecording = null;
    target.cbPause = null;
    target.cbTry = null;
    target.cbSave = null;
    target.rlBottomPause = null;
    target.tvProgress = null;
    target.pbFooter = null;
    target.tvPosition = null;
    target.llCountdown = null;
    target.tvCountdown = null;
    target.tvCountdownPrompt = null;
    target.viewPagerBegin = null;
    target.viewPagerRecording = null;
    target.viewMiddleRecording = null;
    target.viewMiddleBegin = null;
    target.tvPrevious = null;
    target.tvNext = null;
    target.tvLimit = null;
    target.mYyPlayer = null;

    // Each listener captured target as a final local, so nulling this.target alone would not stop
    // a later click from calling into the activity. Detaching the listeners is what cuts that
    // link.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    cbBeginView.setOnClickListener(null);
    cbBeginView = null;
    cbRecordingView.setOnClickListener(null);
    cbRecordingView = null;
    cbPauseView.setOnClickListener(null);
    cbPauseView = null;
    cbTryView.setOnClickListener(null);
    cbTryView = null;
    cbSaveView.setOnClickListener(null);
    cbSaveView = null;
    tvPreviousView.setOnClickListener(null);
    tvPreviousView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;

    this.target = null;
  }
}
