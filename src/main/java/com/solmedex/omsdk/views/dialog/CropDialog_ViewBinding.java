/*
 * Finds three views and two click targets by id on the source, stores the views in the dialog's
 * fields and routes the clicks to onExit and onDoneBtnClick. Both click listeners are
 * DebouncingOnClickListener, which lets one click through and ignores repeats until the main
 * thread has moved on. unbind clears everything once; a second call throws.
 */
package com.solmedex.omsdk.views.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class CropDialog_ViewBinding<T extends CropDialog> implements Unbinder {
  protected T target;

  private View view2131492936;

  private View view2131493411;

  public CropDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The findRequired calls throw when an id is missing from the layout, so binding fails at once
    // instead of leaving a null field.
    target.ivImg = finder.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
    target.cropArea = finder.findRequiredView(source, R.id.v_crop_area, "field 'cropArea'");
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rlv_photo, "field 'mRecyclerView'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.lly_exit, "method 'onExit'");
    view2131493411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_done, "method 'onDoneBtnClick'");
    view2131492936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivImg = null;
    target.cropArea = null;
    target.mRecyclerView = null;

    // The stored click targets are kept only so their listeners can be detached here.
    view2131493411.setOnClickListener(null);
    view2131493411 = null;
    view2131492936.setOnClickListener(null);
    view2131492936 = null;

    this.target = null;
  }
}
