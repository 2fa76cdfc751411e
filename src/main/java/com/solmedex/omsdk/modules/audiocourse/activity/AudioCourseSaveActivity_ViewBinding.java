/*
 * Wires an AudioCourseSaveActivity to its views. The title, tvRemain and the name input are only
 * assigned to fields. The cover image, the menu icon and the done button also forward clicks to
 * onViewClick. unbind nulls the four fields and detaches the three listeners, and a second call
 * throws.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class AudioCourseSaveActivity_ViewBinding<T extends AudioCourseSaveActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the same object as target.sdvCover, kept separately so unbind can still reach it after
   * that field is nulled.
   */
  private View sdvCoverView;

  private View ivMenuView;

  private View btnDoneView;

  public AudioCourseSaveActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The cover is looked up once as a plain View for the listener, then cast to ImageView for the
    // field; castView throws if the layout gives a different type.
    view = finder.findRequiredView(source, R.id.sdv_cover, "field 'sdvCover' and method 'onViewClick'");
    target.sdvCover = finder.castView(view, R.id.sdv_cover, "field 'sdvCover'", ImageView.class);
    sdvCoverView = view;
    // The anonymous listener captures the final target parameter, not this.target, so it keeps
    // calling the activity until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.tvRemain = finder.findRequiredViewAsType(source, R.id.tv_remain, "field 'tvRemain'", TextView.class);
    target.etAcName = finder.findRequiredViewAsType(source, R.id.et_ac_name, "field 'etAcName'", EditText.class);
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onViewClick'");
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_done, "method 'onViewClick'");
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end, so a repeated call fails here instead of with a
    // NullPointerException on the cleared view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvTitle = null;
    target.sdvCover = null;
    target.tvRemain = null;
    target.etAcName = null;

    // The target fields are already null here, so the listeners are removed through the private
    // copies.
    sdvCoverView.setOnClickListener(null);
    sdvCoverView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;

    this.target = null;
  }
}
