/*
 * Binds a submit screen's views into the target. The constructor finds each required view in
 * source and stores eight of them in fields on target. Three of those views get debounced click
 * listeners that call the target's own handlers. unbind reverses the work: it nulls the target
 * fields, detaches each stored listener, then clears target. It can succeed only once per binding.
 */
package com.solmedex.rrcc.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

/**
 * Binds the submit screen. Close, submit and delete-custom-picture each have their own handler
 * rather than a shared one.
 */
public class OuterSubmitActivity_ViewBinding<T extends OuterSubmitActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled as the last step of unbind. The guard in unbind relies on
   * that null.
   */
  protected T target;

  /**
   * Views that got a listener are also kept here, so unbind can still reach them after it nulls
   * the target's fields.
   */
  private View viewIvClose;

  private View viewBtnSubmit;

  private View viewIvDelCustom;

  public OuterSubmitActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails if source lacks iv_close. The description string names the field and
    // method that needed it.
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClose'");
    // castView also checks that the found view is an ImageView.
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // The anonymous listener captures target, so the view points back at the activity until unbind
    // detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose(v);
      }
    });
    // The id tv_poster_title fills the field tvTitle.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_poster_title, "field 'tvTitle'", TextView.class);
    target.tvDone = finder.findRequiredViewAsType(source, R.id.tv_done, "field 'tvDone'", TextView.class);
    target.rlvCover = finder.findRequiredViewAsType(source, R.id.rlv_cover, "field 'rlvCover'", RecyclerView.class);
    target.flCustomPic = finder.findRequiredViewAsType(source, R.id.fl_custom_pic, "field 'flCustomPic'", FrameLayout.class);
    // sdvCustom is checked only as an ImageView, so any ImageView subclass in the layout is
    // accepted.
    target.sdvCustom = finder.findRequiredViewAsType(source, R.id.sdv_custom, "field 'sdvCustom'", ImageView.class);
    target.etName = finder.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.tvPath = finder.findRequiredViewAsType(source, R.id.tv_path, "field 'tvPath'", TextView.class);
    // btn_submit has no target field. viewBtnSubmit is kept so unbind can remove its listener.
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'onSubmit'");
    viewBtnSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmit(v);
      }
    });
    // Like btn_submit, iv_del_custom is bound only as a click source and has no target field.
    view = finder.findRequiredView(source, R.id.iv_del_custom, "method 'onDelCustomPic'");
    viewIvDelCustom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDelCustomPic(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivClose = null;
    target.tvTitle = null;
    target.tvDone = null;
    target.rlvCover = null;
    target.flCustomPic = null;
    target.sdvCustom = null;
    target.etName = null;
    target.tvPath = null;

    // Listeners go before the stored references are dropped, since after nulling there is no way
    // left to reach these views.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewIvDelCustom.setOnClickListener(null);
    viewIvDelCustom = null;

    // Cleared last, so a second unbind fails at the guard above.
    this.target = null;
  }
}
