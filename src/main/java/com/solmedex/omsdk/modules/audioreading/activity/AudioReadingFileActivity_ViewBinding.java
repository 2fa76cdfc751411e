/*
 * Looks up the title, tab strip, pager and two tappable images in a file-browsing layout and
 * stores them on the target activity. Both taps go to the activity's onClick(View) through
 * debounced listeners. The constructor binds the plain fields first, then the clickable views.
 * unbind() clears the activity's fields before it detaches the two listeners and drops target.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds AudioReadingFileActivity's title, tabs, pager and two clickable images. Both clicks go to
 * target.onClick(View).
 */
public class AudioReadingFileActivity_ViewBinding<T extends AudioReadingFileActivity> implements Unbinder {
  protected T target;

  private View ivChangeRadView;

  private View ivMenuView;

  /**
   * Every lookup is required, so a layout missing any of these five ids makes this constructor
   * throw before any later view is bound.
   */
  public AudioReadingFileActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // tabLayout and viewPager are checked against the support-library classes, so the layout must
    // use those classes or subclasses of them or the cast fails.
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // iv_change_rad is both a typed field and a click target, so this single lookup feeds the
    // cast, the stored raw reference and the listener.
    view = finder.findRequiredView(source, R.id.iv_change_rad, "field 'ivChangeRad' and method 'onClick'");
    target.ivChangeRad = finder.castView(view, R.id.iv_change_rad, "field 'ivChangeRad'", ImageView.class);
    ivChangeRadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // iv_menu is wired for clicks only. ivMenuView is the sole reference kept, so unbind() can
    // detach its listener.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because this.target is cleared last.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only four target fields exist; iv_menu has none, so its only cleanup is the listener removal
    // below.
    target.tvTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.ivChangeRad = null;

    ivChangeRadView.setOnClickListener(null);
    ivChangeRadView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;

    this.target = null;
  }
}
