/*
 * Binds the history screen's views to fields of its activity and forwards clicks on tv_right and
 * iv_menu to the activity's onClick. Each view is resolved by id through the Finder in the
 * constructor, and unbind clears the fields and listeners; unbind may run only once.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class AudioReadingHistoryActivity_ViewBinding<T extends AudioReadingHistoryActivity> implements Unbinder {

  protected T target;

  /**
   * Kept only so unbind can detach their listeners; iv_menu has no field on the target, so this is
   * the only reference to it.
   */
  private View tvRightView;
  private View ivMenuView;

  public AudioReadingHistoryActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.rvFile = finder
        .findRequiredViewAsType(source, R.id.rv_file, "field 'rvFile'", RecyclerView.class);
    target.tvTitle = finder
        .findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The view is looked up once and then cast to TextView, so the field and the listener share
    // one instance; a missing id or a wrong type throws with the quoted description.
    View view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    ivMenuView = view;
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
    // A second unbind fails here, before the already-cleared listener views below would be
    // touched.
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
    target.rvFile = null;
    target.tvTitle = null;
    target.tvRight = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;

    this.target = null;
  }
}
