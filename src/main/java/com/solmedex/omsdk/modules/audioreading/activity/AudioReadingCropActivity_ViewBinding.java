/*
 * Binds the crop screen's views to fields of an AudioReadingCropActivity and routes clicks on four
 * of them to its onClick method, then reverses both on unbind. The constructor looks up each id in
 * source through the Finder and casts it to the field's type. It also keeps the four clickable
 * views so unbind can detach their listeners. Call unbind at most once after construction, since a
 * second call throws.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.views.cropview.AudioReadingCropView;

public class AudioReadingCropActivity_ViewBinding<T extends AudioReadingCropActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can clear this view's listener without a second lookup.
   */
  private View ivMenuView;

  private View cbPlayView;

  private View cbCancelView;

  private View cbCutView;

  public AudioReadingCropActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string names the field and method for the error that findRequiredView
    // reports when the id is missing from source.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // All four clickable views share target.onClick, which receives the tapped view and must tell
    // them apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // findRequiredViewAsType looks up and casts in one step, used for views that need no listener.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.cb_play, "field 'cbPlay' and method 'onClick'");
    target.cbPlay = finder.castView(view, R.id.cb_play, "field 'cbPlay'", CheckBox.class);
    cbPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_cancel, "field 'cbCancel' and method 'onClick'");
    target.cbCancel = finder.castView(view, R.id.cb_cancel, "field 'cbCancel'", CheckBox.class);
    cbCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_cut, "field 'cbCut' and method 'onClick'");
    target.cbCut = finder.castView(view, R.id.cb_cut, "field 'cbCut'", CheckBox.class);
    cbCutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvTimePrompt = finder.findRequiredViewAsType(source, R.id.tv_time_prompt, "field 'tvTimePrompt'", TextView.class);
    target.viewParent = finder.findRequiredViewAsType(source, R.id.view_parent, "field 'viewParent'", ViewGroup.class);
    target.mRrccCropView = finder.findRequiredViewAsType(source, R.id.rrcc_crop_view, "field 'mRrccCropView'", AudioReadingCropView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target being null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivMenu = null;
    target.tvTitle = null;
    target.cbPlay = null;
    target.cbCancel = null;
    target.cbCut = null;
    target.tvTime = null;
    target.tvTimePrompt = null;
    target.viewParent = null;
    target.mRrccCropView = null;

    // Removing the listeners drops the anonymous classes' hold on target, so the views no longer
    // reference the activity.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    cbPlayView.setOnClickListener(null);
    cbPlayView = null;
    cbCancelView.setOnClickListener(null);
    cbCancelView = null;
    cbCutView.setOnClickListener(null);
    cbCutView = null;

    // Clearing target makes any later unbind call throw.
    this.target = null;
  }
}
