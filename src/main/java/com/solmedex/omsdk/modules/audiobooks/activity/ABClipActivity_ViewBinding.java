/*
 * Binds six views of an ABClipActivity layout to the activity's fields when the binding is built,
 * and clears those fields in unbind(). It adds no click listeners.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class ABClipActivity_ViewBinding<T extends ABClipActivity> implements Unbinder {
  protected T target;

  public ABClipActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup finds the view by id in source and casts it to the field's type. A missing id or
    // a wrong view type stops the binding with an exception naming the field.
    target.tvNext = finder.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
    target.llBody = finder.findRequiredViewAsType(source, R.id.ll_body, "field 'llBody'", LinearLayout.class);
    target.llNullView = finder.findRequiredViewAsType(source, R.id.ll_null_view, "field 'llNullView'", LinearLayout.class);
    target.tvAddRecord = finder.findRequiredViewAsType(source, R.id.tv_add_record, "field 'tvAddRecord'", TextView.class);
    target.tvAddMp3 = finder.findRequiredViewAsType(source, R.id.tv_add_mp3, "field 'tvAddMp3'", TextView.class);
    target.tvPreview = finder.findRequiredViewAsType(source, R.id.tv_preview, "field 'tvPreview'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws here, because the first call ends by clearing target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.tvNext = null;
    target.llBody = null;
    target.llNullView = null;
    target.tvAddRecord = null;
    target.tvAddMp3 = null;
    target.tvPreview = null;

    this.target = null;
  }
}
