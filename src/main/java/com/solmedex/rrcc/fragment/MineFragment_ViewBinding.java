/*
 * Binds a MineFragment layout. Eleven views are assigned to fragment fields without listeners, and
 * eight row views are bound only for clicks, each routed to the fragment's single onClick handler.
 * The click rows are kept in private fields solely so unbind can detach their listeners. unbind
 * may run once; it clears the fragment fields, removes the eight listeners and then drops target.
 */
package com.solmedex.rrcc.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
  /**
   * Null only after unbind, and that null is what makes a second unbind throw.
   */
  protected T target;

  /**
   * The eight View fields here are the click rows; none of them is assigned to the fragment.
   */
  private View communityView;

  private View stationView;

  private View dstateView;

  private View worksView;

  private View feedBackView;

  private View settingView;

  private View userInfoView;

  private View complaintsReportView;

  /**
   * Every lookup is required, so a layout lacking any of these ids fails here with the quoted
   * description in the exception message.
   */
  public MineFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivMenu = finder.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    target.ivPhoto = finder.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = finder.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvDailySentence = finder.findRequiredViewAsType(source, R.id.tv_daily_sentence, "field 'tvDailySentence'", TextView.class);
    // ll_ds is bound as a plain View with no type check, unlike the other fragment fields here.
    target.viewDailySentence = finder.findRequiredView(source, R.id.ll_ds, "field 'viewDailySentence'");
    target.tvCommunity = finder.findRequiredViewAsType(source, R.id.tv_community, "field 'tvCommunity'", TextView.class);
    // The tvStation field is filled from the tv_create id, while the stationView click row below
    // comes from rl_station.
    target.tvStation = finder.findRequiredViewAsType(source, R.id.tv_create, "field 'tvStation'", TextView.class);
    target.tvDstate = finder.findRequiredViewAsType(source, R.id.tv_dstate, "field 'tvDstate'", TextView.class);
    target.tvWorks = finder.findRequiredViewAsType(source, R.id.tv_works, "field 'tvWorks'", TextView.class);
    // From here on, each rl_ view is bound only for its click, so the fragment has no field for
    // it.
    view = finder.findRequiredView(source, R.id.rl_community, "method 'onClick'");
    communityView = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable has run, so a
    // fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight rows share onClick and pass the clicked view, which is how the handler can
        // tell them apart.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_station, "method 'onClick'");
    stationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dstate, "method 'onClick'");
    dstateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_works, "method 'onClick'");
    worksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feed_back, "method 'onClick'");
    feedBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_setting, "method 'onClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_user_info, "method 'onClick'");
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_complaints_report, "method 'onClick'");
    complaintsReportView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivMenu = null;
    target.ivPhoto = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvDailySentence = null;
    target.viewDailySentence = null;
    target.tvCommunity = null;
    target.tvStation = null;
    target.tvDstate = null;
    target.tvWorks = null;

    // Each listener holds target; removing them stops these views from calling into the fragment
    // after unbind.
    communityView.setOnClickListener(null);
    communityView = null;
    stationView.setOnClickListener(null);
    stationView = null;
    dstateView.setOnClickListener(null);
    dstateView = null;
    worksView.setOnClickListener(null);
    worksView = null;
    feedBackView.setOnClickListener(null);
    feedBackView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
    complaintsReportView.setOnClickListener(null);
    complaintsReportView = null;

    // Set last, so the guard at the top trips on any later call.
    this.target = null;
  }
}
