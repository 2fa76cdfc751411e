/*
 * Binds a WorkSettingFragment layout: two EditText fields, plus a CheckBox whose checked-state
 * changes go to setOnCheckedChanged. unbind clears all three and may be called only once.
 */
package com.solmedex.rrcc.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class WorkSettingFragment_ViewBinding<T extends WorkSettingFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the checked-change listener, which holds target.
   */
  private View cbTrailerView;

  public WorkSettingFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.edtName = finder.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
    View view = finder.findRequiredView(source, R.id.cb_trailer, "field 'cbTrailer' and method 'setOnCheckedChanged'");
    target.cbTrailer = finder.castView(view, R.id.cb_trailer, "field 'cbTrailer'", CheckBox.class);
    cbTrailerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the new checked state is forwarded; the button argument is dropped.
        target.setOnCheckedChanged(isChecked);
      }
    });
    target.edtTrailer = finder.findRequiredViewAsType(source, R.id.edt_trailer, "field 'edtTrailer'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtName = null;
    target.cbTrailer = null;
    target.edtTrailer = null;

    ((CompoundButton) cbTrailerView).setOnCheckedChangeListener(null);
    // Nulled only after its listener is cleared, because this field is the only reference unbind
    // has to reach it.
    cbTrailerView = null;

    this.target = null;
  }
}
