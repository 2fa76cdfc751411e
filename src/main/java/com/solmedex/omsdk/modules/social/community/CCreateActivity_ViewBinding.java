/*
 * Construction finds the title, next button, three step containers, photo, name and profile
 * inputs, menu icon and the service-protocol checkbox and text in source, and stores each in the
 * target's fields. Five of them get a debounced listener that forwards to target.onClick, so that
 * method must tell the clicks apart by view id. unbind reverses the work in three steps: it clears
 * the fields, then detaches each listener, then drops target.
 */
package com.solmedex.omsdk.modules.social.community;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds CCreateActivity's views by id and routes clicks on five of them to target.onClick. The
 * clickable views are kept here only so unbind can detach their listeners.
 */
public class CCreateActivity_ViewBinding<T extends CCreateActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; its null state is what marks the
   * binding as used.
   */
  protected T target;

  private View nextView;
  private View photoView;
  private View menuView;
  private View protocolCheckView;
  private View protocolTextView;

  /**
   * Every lookup is required: a missing id throws, naming the field in the message.
   */
  public CCreateActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Reused for each view that is both a field and a click source, so that view is looked up once
    // and then cast.
    View view;
    // The tv_right view backs the tvNext field.
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvNext' and method 'onClick'");
    // castView throws if the view found for tv_right is not a TextView, so the field cannot end up
    // holding a view of another class.
    target.tvNext = finder.castView(view, R.id.tv_right, "field 'tvNext'", TextView.class);
    nextView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The step containers are typed as plain View, so no cast is made and any view class is
    // accepted.
    target.vStep01 = finder.findRequiredView(source, R.id.ll_step_01, "field 'vStep01'");
    target.vStep02 = finder.findRequiredView(source, R.id.ll_step_02, "field 'vStep02'");
    target.vStep03 = finder.findRequiredView(source, R.id.ll_step_03, "field 'vStep03'");
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto' and method 'onClick'");
    target.ivPhoto = finder.castView(view, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    photoView = view;
    // The photo's taps reach the same onClick as the next button; only the view passed in tells
    // them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.etName = finder.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etProfile = finder.findRequiredViewAsType(source, R.id.et_profile, "field 'etProfile'", EditText.class);
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // This is a click listener, not a checked-change listener, so CheckBox has already flipped its
    // state when onClick sees the tap.
    view = finder.findRequiredView(source, R.id.cb_service_protocol, "field 'cbServiceProtocol' and method 'onClick'");
    target.cbServiceProtocol = finder.castView(view, R.id.cb_service_protocol, "field 'cbServiceProtocol'", CheckBox.class);
    protocolCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The protocol text is clickable as well, so both the checkbox and its label reach onClick.
    view = finder.findRequiredView(source, R.id.tv_service_protocol, "field 'tvServiceProtocol' and method 'onClick'");
    target.tvServiceProtocol = finder.castView(view, R.id.tv_service_protocol, "field 'tvServiceProtocol'", TextView.class);
    protocolTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Can run only once; a second call throws because target is already null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // All eleven fields set in the constructor are nulled here; a field added to the constructor
    // must be cleared here too, or the activity keeps that view after unbind.
    target.tvTitle = null;
    target.tvNext = null;
    target.vStep01 = null;
    target.vStep02 = null;
    target.vStep03 = null;
    target.ivPhoto = null;
    target.etName = null;
    target.etProfile = null;
    target.ivMenu = null;
    target.cbServiceProtocol = null;
    target.tvServiceProtocol = null;

    // Detaching the listeners releases the references they hold to target.
    nextView.setOnClickListener(null);
    nextView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    protocolCheckView.setOnClickListener(null);
    protocolCheckView = null;
    protocolTextView.setOnClickListener(null);
    protocolTextView = null;

    this.target = null;
  }
}
