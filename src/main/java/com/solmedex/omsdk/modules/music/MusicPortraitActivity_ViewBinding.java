/*
 * Binds MusicPortraitActivity's title, right-hand text, tab layout and view pager from the source,
 * and sends taps on the right text and the menu icon to its onViewClick. unbind nulls the four
 * fields, detaches both listeners and may be called only once.
 */
package com.solmedex.omsdk.modules.music;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class MusicPortraitActivity_ViewBinding<T extends MusicPortraitActivity>
    implements Unbinder
{
  protected T target;
  
  private View tvRightView;
  
  private View menuView;
  
  public MusicPortraitActivity_ViewBinding(final T target, Finder finder, Object source)
  {
    this.target = target;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // tv_right is both a field and a click target. It is found once untyped, then cast for the
    // field and kept uncast for unbind.
    View view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    this.tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onViewClick(clickedView);
      }
      
    });
    target.tablayout = finder.findRequiredViewAsType(source, R.id.tab_layout, "field 'tablayout'", TabLayout.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // The local view variable is reused for the menu icon, which has no field on the activity.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onViewClick'");
    this.menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onViewClick(clickedView);
      }
    });
  }
  
  public void unbind()
  {
    T t = this.target;
    // target becomes null at the end of unbind, so a second call throws.
    if (t == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    t.tvTitle = null;
    t.tvRight = null;
    t.tablayout = null;
    t.viewPager = null;
    this.tvRightView.setOnClickListener(null);
    this.tvRightView = null;
    this.menuView.setOnClickListener(null);
    this.menuView = null;
    this.target = null;
  }
}
