/*
 * Binds CreateCoursewareTypeDetailFragment's usage text, checkbox and model image from the source,
 * and forwards taps on the begin button to its onClick. unbind undoes all of it and may be called
 * only once.
 */
package com.solmedex.omsdk.modules.courseware;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class CreateCoursewareTypeDetailFragment_ViewBinding<T extends CreateCoursewareTypeDetailFragment> implements Unbinder {
  protected T fragment;

  private View beginButton;

  public CreateCoursewareTypeDetailFragment_ViewBinding(final T fragment, Finder finder, Object source) {
    this.fragment = fragment;

    // Each lookup throws if the id is missing or, for the typed ones, if the view is of another
    // class. The quoted text names the field in that error.
    fragment.tvUseMethod = finder.findRequiredViewAsType(source, R.id.tv_use_method, "field 'tvUseMethod'", TextView.class);
    fragment.cbNotShow = finder.findRequiredViewAsType(source, R.id.cb_not_show, "field 'cbNotShow'", CheckBox.class);
    fragment.ivModel = finder.findRequiredViewAsType(source, R.id.iv_photo_detail, "field 'ivModel'", ImageView.class);
    // The begin button has no field on the fragment, so only this binding holds it, for unbind.
    beginButton = finder.findRequiredView(source, R.id.bt_begin_direct_detail, "method 'onClick'");
    beginButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    fragment.tvUseMethod = null;
    fragment.cbNotShow = null;
    fragment.ivModel = null;

    beginButton.setOnClickListener(null);
    beginButton = null;

    this.fragment = null;
  }
}
