/*
 * Binds an AudioReadingTryActivity to its layout. The menu icon, the title, three CheckBoxes for
 * play, again and save, a bottom bar, a time label and an ABWaveFormView become fields. Five views
 * forward clicks to the activity's onClick, and cb_crop is the one among them without a matching
 * field. unbind nulls the nine fields, removes the five listeners and then clears the target, so
 * it can run only once per binding.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.views.waveview.ABWaveFormView;

public class AudioReadingTryActivity_ViewBinding<T extends AudioReadingTryActivity> implements Unbinder {

  protected T target;

  /**
   * Private copies of the clickable views, which unbind uses after the matching activity fields
   * are already null.
   */
  private View ivMenuView;
  private View cbPlayView;
  private View cbAgainView;
  private View cbSaveView;
  private View cbCropView;

  public AudioReadingTryActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Throws if iv_menu is missing, and the description text is what the exception reports.
    View view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // Captures the final target parameter, so clicks reach the activity until unbind sets this
    // listener to null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = finder
        .findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.cb_play, "field 'cbPlay' and method 'onClick'");
    // cbPlay, cbAgain and cbSave are CheckBoxes, so each click toggles the checked state before
    // onClick is called.
    target.cbPlay = finder.castView(view, R.id.cb_play, "field 'cbPlay'", CheckBox.class);
    cbPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_again, "field 'cbAgain' and method 'onClick'");
    target.cbAgain = finder.castView(view, R.id.cb_again, "field 'cbAgain'", CheckBox.class);
    cbAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_save, "field 'cbSave' and method 'onClick'");
    target.cbSave = finder.castView(view, R.id.cb_save, "field 'cbSave'", CheckBox.class);
    cbSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlBottomTry = finder
        .findRequiredViewAsType(source, R.id.rl_bottom_try, "field 'rlBottomTry'", RelativeLayout.class);
    // viewBottom is bound as a RelativeLayout from R.id.view_bottom; a different widget type at
    // that id makes the lookup throw.
    target.viewBottom = finder
        .findRequiredViewAsType(source, R.id.view_bottom, "field 'viewBottom'", RelativeLayout.class);
    target.tvTime = finder
        .findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The field abWaveFormView comes from R.id.audio_wave_view_playing, an id whose name differs
    // from the field's.
    target.abWaveFormView = finder
        .findRequiredViewAsType(source, R.id.audio_wave_view_playing, "field 'abWaveFormView'", ABWaveFormView.class);
    // cb_crop only needs a listener, so cbCropView is the sole reference that unbind uses to
    // detach it.
    view = finder.findRequiredView(source, R.id.cb_crop, "method 'onClick'");
    cbCropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind, since this.target is cleared at the end.
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
    target.ivMenu = null;
    target.tvTitle = null;
    target.cbPlay = null;
    target.cbAgain = null;
    target.cbSave = null;
    target.rlBottomTry = null;
    target.viewBottom = null;
    target.tvTime = null;
    target.abWaveFormView = null;

    // The listeners are removed after the fields, and each removed listener releases its hold on
    // target.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    cbPlayView.setOnClickListener(null);
    cbPlayView = null;
    cbAgainView.setOnClickListener(null);
    cbAgainView = null;
    cbSaveView.setOnClickListener(null);
    cbSaveView = null;
    cbCropView.setOnClickListener(null);
    cbCropView = null;

    this.target = null;
  }
}
