/*
 * Attaches H5ReprintActivity's views to its fields and wires six clickable views to its onClick
 * through debounced listeners, then undoes both in unbind. The constructor runs every lookup in
 * order with one Finder over source. unbind must follow it exactly once, since it clears the
 * activity fields, detaches each stored listener and finally nulls target.
 */
package com.solmedex.rrcc.h5reprint;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solmedex.rrcc.R;

/**
 * T lets one binder serve H5ReprintActivity or a subclass, and target is its only link to that
 * activity until unbind nulls it.
 */
public class H5ReprintActivity_ViewBinding<T extends H5ReprintActivity> implements Unbinder {
  protected T target;

  /**
   * The click views are kept only so unbind can detach their listeners.
   */
  private View menuView;

  private View nextView;

  private View saveView;

  private View deleteCoverView;

  private View addViewView;

  private View addButtonView;

  /**
   * The activity's fields are written directly from this class, so they cannot be private. source
   * is handed to finder, which resolves each id against it.
   */
  public H5ReprintActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // view is reused for each clickable lookup, and the copy kept in the matching field is what
    // unbind later uses.
    View view;
    // Every lookup is required, so a missing id throws and names the field instead of leaving it
    // null.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etH5Url = finder.findRequiredViewAsType(source, R.id.et_h5_url, "field 'etH5Url'", EditText.class);
    target.etTitle = finder.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
    // ll_copy_link and ll_save are bound as fields only, with no listener, so unbind just nulls
    // them.
    target.llCopyLink = finder.findRequiredViewAsType(source, R.id.ll_copy_link, "field 'llCopyLink'", LinearLayout.class);
    target.llSave = finder.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    // riv_img must be a RoundedImageView, or the typed lookup fails on the cast.
    target.rivImg = finder.findRequiredViewAsType(source, R.id.riv_img, "field 'rivImg'", RoundedImageView.class);
    target.rlvPic = finder.findRequiredViewAsType(source, R.id.rlv_pic, "field 'rlvPic'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    menuView = view;
    // All six listeners call the same onClick, which switches on the view id, and each is
    // debounced against rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "method 'onClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_del, "method 'onClick'");
    deleteCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_add_view, "method 'onClick'");
    addViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_add, "method 'onClick'");
    addButtonView = view;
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
    // A second unbind throws, because target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these drops the activity's references to the old view tree. The clickable views are
    // still held by this class's fields until they are detached below.
    target.tvTitle = null;
    target.etH5Url = null;
    target.etTitle = null;
    target.llCopyLink = null;
    target.llSave = null;
    target.rivImg = null;
    target.rlvPic = null;

    // Listeners are detached before the references drop, so the views stop calling into a
    // finishing activity.
    menuView.setOnClickListener(null);
    menuView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    deleteCoverView.setOnClickListener(null);
    deleteCoverView = null;
    addViewView.setOnClickListener(null);
    addViewView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;

    // Cleared last, so the guard at the top rejects any later call.
    this.target = null;
  }
}
