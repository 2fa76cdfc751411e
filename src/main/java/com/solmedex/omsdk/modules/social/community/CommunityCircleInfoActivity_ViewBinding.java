/*
 * Wires a CommunityCircleInfoActivity to its layout in one pass. Each required view is looked up
 * through the Finder, cast where the field has a narrower type, and stored in the target. Six
 * views get debouncing listeners that all call the same target.onClick, which receives the clicked
 * view as its only way to tell them apart. Each clickable view is also held here, so unbind can
 * strip the listeners even from iv_menu and the rl_ rows, which have no field in the target.
 */
package com.solmedex.omsdk.modules.social.community;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the views of a CommunityCircleInfoActivity activity and routes clicks on iv_menu,
 * rl_photo, rl_name, rl_info, rl_member, tv_right to its onClick. unbind may run only once.
 */
public class CommunityCircleInfoActivity_ViewBinding<T extends CommunityCircleInfoActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;
  private View viewRlPhoto;
  private View viewRlName;
  private View viewRlInfo;
  private View viewRlMember;
  private View viewTvRight;

  /**
   * Any id missing from the layout, or a view of the wrong class, makes the Finder throw with the
   * quoted field description, so binding fails at creation instead of leaving a null field.
   */
  public CommunityCircleInfoActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.ivPhoto = finder.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.etName = finder.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etIntro = finder.findRequiredViewAsType(source, R.id.et_intro, "field 'etIntro'", EditText.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvInfo = finder.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvMember = finder.findRequiredViewAsType(source, R.id.tv_member, "field 'tvMember'", TextView.class);
    // tv_right is both a field and a click source, so one lookup serves both: castView types it
    // for the field, and the untyped reference goes to viewTvRight.
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    viewTvRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These four fields are plain View, so they are fetched without a cast.
    target.vCircleIntro = finder.findRequiredView(source, R.id.v_circle_intro, "field 'vCircleIntro'");
    target.vCircleName = finder.findRequiredView(source, R.id.v_circle_name, "field 'vCircleName'");
    target.vCircleMember = finder.findRequiredView(source, R.id.v_circle_member, "field 'vCircleMember'");
    target.vCircleAll = finder.findRequiredView(source, R.id.v_circle_all, "field 'vCircleAll'");
    // iv_menu and the rl_ rows below are bound only for clicks. The local variable is reused, so
    // each view is copied into its own field before the next lookup overwrites it.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_photo, "method 'onClick'");
    viewRlPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_name, "method 'onClick'");
    viewRlName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_info, "method 'onClick'");
    viewRlInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_member, "method 'onClick'");
    viewRlMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these releases the target's references to the bound views.
    target.ivPhoto = null;
    target.etName = null;
    target.etIntro = null;
    target.tvTitle = null;
    target.tvInfo = null;
    target.tvName = null;
    target.tvMember = null;
    target.tvRight = null;
    target.vCircleIntro = null;
    target.vCircleName = null;
    target.vCircleMember = null;
    target.vCircleAll = null;

    // Each listener captures target, so it is detached before this object drops the view;
    // otherwise a click after unbind would still call onClick on the target.
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewRlPhoto.setOnClickListener(null);
    viewRlPhoto = null;
    viewRlName.setOnClickListener(null);
    viewRlName = null;
    viewRlInfo.setOnClickListener(null);
    viewRlInfo = null;
    viewRlMember.setOnClickListener(null);
    viewRlMember = null;
    viewTvRight.setOnClickListener(null);
    viewTvRight = null;

    this.target = null;
  }
}
