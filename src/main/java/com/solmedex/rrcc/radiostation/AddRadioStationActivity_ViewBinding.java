/*
 * Binds the add-station screen's search field, title and container into its activity and routes
 * debounced clicks on the menu icon to onBtnClick. The menu icon has no field on the activity;
 * menuButton keeps it only so unbind can detach its listener.
 */
package com.solmedex.rrcc.radiostation;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class AddRadioStationActivity_ViewBinding<T extends AddRadioStationActivity>
    implements Unbinder {
  protected T target;

  private View menuButton;

  public AddRadioStationActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.etSearch = finder.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.flContainer = finder.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    View view;
    // The icon is looked up only for its click, so the description names just the method.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onBtnClick'");
    menuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared; unbind runs at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etSearch = null;
    target.tvTitle = null;
    target.flContainer = null;

    menuButton.setOnClickListener(null);
    menuButton = null;

    this.target = null;
  }
}
