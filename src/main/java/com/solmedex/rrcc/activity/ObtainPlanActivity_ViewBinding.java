/*
 * Binds an ObtainPlanActivity's form: a title, a back image, five EditTexts for agency name,
 * contact person, job title, phone and memo, and three TextViews for agency type, size and area.
 * Six views route clicks to onViewClick: the iv_menu image, the agency-size, agency-type, area and
 * memo layouts, and the submit view. unbind nulls the ten target fields, clears the six listeners
 * through the privately held views, and throws if called again.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ObtainPlanActivity_ViewBinding<T extends ObtainPlanActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;

  private View viewLlAgencySize;

  private View viewLlAgencyType;

  private View viewLlArea;

  private View viewLlMemo;

  private View viewTvSubmit;

  /**
   * target is final so each anonymous listener can capture it and forward to onViewClick.
   */
  public ObtainPlanActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The iv_menu view fills the ivBack field, and castView throws if it is not an ImageView. The
    // same view also gets the click listener.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = finder.castView(view, R.id.iv_menu, "field 'ivBack'", ImageView.class);
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // These eight fields are bound without listeners, so unbind only has to null them.
    target.etAgencyName = finder.findRequiredViewAsType(source, R.id.et_agency_name, "field 'etAgencyName'", EditText.class);
    target.etContactPersion = finder.findRequiredViewAsType(source, R.id.et_contact_person, "field 'etContactPersion'", EditText.class);
    target.etJobTitle = finder.findRequiredViewAsType(source, R.id.et_job_title, "field 'etJobTitle'", EditText.class);
    target.etPhoneCall = finder.findRequiredViewAsType(source, R.id.et_phone_call, "field 'etPhoneCall'", EditText.class);
    target.etMemo = finder.findRequiredViewAsType(source, R.id.et_memo, "field 'etMemo'", EditText.class);
    target.tvAgencyType = finder.findRequiredViewAsType(source, R.id.tv_agency_type, "field 'tvAgencyType'", TextView.class);
    target.tvAgencySize = finder.findRequiredViewAsType(source, R.id.tv_agency_size, "field 'tvAgencySize'", TextView.class);
    target.tvArea = finder.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
    // The four layouts and the submit view below have no target field; each listener passes the
    // clicked view v to the shared onViewClick.
    view = finder.findRequiredView(source, R.id.ll_agency_size, "method 'onViewClick'");
    viewLlAgencySize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_agency_type, "method 'onViewClick'");
    viewLlAgencyType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_area, "method 'onViewClick'");
    viewLlArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_memo, "method 'onViewClick'");
    viewLlMemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Submit clicks go through the same debounced path, so a quick double tap on it reaches
    // onViewClick once.
    view = finder.findRequiredView(source, R.id.tv_submit, "method 'onViewClick'");
    viewTvSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a repeated unbind, since target is nulled last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivBack = null;
    target.etAgencyName = null;
    target.etContactPersion = null;
    target.etJobTitle = null;
    target.etPhoneCall = null;
    target.etMemo = null;
    target.tvAgencyType = null;
    target.tvAgencySize = null;
    target.tvArea = null;

    // Listeners are removed before each reference is dropped, because after that this class holds
    // no other handle on the six views.
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewLlAgencySize.setOnClickListener(null);
    viewLlAgencySize = null;
    viewLlAgencyType.setOnClickListener(null);
    viewLlAgencyType = null;
    viewLlArea.setOnClickListener(null);
    viewLlArea = null;
    viewLlMemo.setOnClickListener(null);
    viewLlMemo = null;
    viewTvSubmit.setOnClickListener(null);
    viewTvSubmit = null;

    // Done last so the guard above rejects any further unbind.
    this.target = null;
  }
}
