/*
 * Binds a share dialog's close image, two check boxes and three share icons. Clicks on the close
 * image go to setClick and clicks on the share icons go to onViewClick, both debounced, while each
 * check box reports its new state to its own handler. Only the close image and the check boxes
 * become fields on the dialog; the share icons are held privately so that unbind can detach their
 * listeners.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ShareABDialog_ViewBinding<T extends ShareABDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  private View mp4CheckBoxView;

  private View mp3CheckBoxView;

  private View wechatView;

  private View qqView;

  private View qqzoneView;

  public ShareABDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_mp4, "field 'cbMp4' and method 'onMp4CheckedChanged'");
    target.cbMp4 = finder.castView(view, R.id.cb_mp4, "field 'cbMp4'", CheckBox.class);
    // The cast to CompoundButton holds because castView has just checked that the view is a
    // CheckBox. This listener is not debounced and fires on every change of checked state,
    // including changes made in code through setChecked, so the handler also runs for those.
    mp4CheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onMp4CheckedChanged(isChecked);
      }
    });
    // cb_mp3 has a handler of its own, so the dialog keeps the two states apart without inspecting
    // the button.
    view = finder.findRequiredView(source, R.id.cb_mp3, "field 'cbMp3' and method 'onMp3CheckedChanged'");
    target.cbMp3 = finder.castView(view, R.id.cb_mp3, "field 'cbMp3'", CheckBox.class);
    mp3CheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onMp3CheckedChanged(isChecked);
      }
    });
    // The three share icons have no fields on target and all share onViewClick, so the handler
    // tells them apart by the view passed in.
    view = finder.findRequiredView(source, R.id.iv_wechat, "method 'onViewClick'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qq, "method 'onViewClick'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qqzone, "method 'onViewClick'");
    qqzoneView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCancel = null;
    target.cbMp4 = null;
    target.cbMp3 = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    ((CompoundButton) mp4CheckBoxView).setOnCheckedChangeListener(null);
    mp4CheckBoxView = null;
    ((CompoundButton) mp3CheckBoxView).setOnCheckedChangeListener(null);
    mp3CheckBoxView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    qqzoneView.setOnClickListener(null);
    qqzoneView = null;

    this.target = null;
  }
}
