/*
 * Binds a CommunitySearchActivity's layout: iv_menu, iv_clear and tv_search are each looked up
 * once, cast into their fields and given a debouncing listener that calls target.onClick, while
 * tv_title and et_text are plain fields. The same view references are kept here so unbind can
 * detach each listener.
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
 * Binds the views of a CommunitySearchActivity activity and routes clicks on iv_menu, tv_search,
 * iv_clear to its onClick. unbind may run only once.
 */
public class CommunitySearchActivity_ViewBinding<T extends CommunitySearchActivity> implements Unbinder {
  protected T target;

  private View viewIvMenu;
  private View viewTvSearch;
  private View viewIvClear;

  /**
   * Every lookup is required: an absent id or a view of another class makes the Finder throw, so
   * the constructor either binds all five fields or fails.
   */
  public CommunitySearchActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etText = finder.findRequiredViewAsType(source, R.id.et_text, "field 'etText'", EditText.class);
    view = finder.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = finder.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    viewIvClear = view;
    // iv_clear and tv_search share iv_menu's onClick, which receives the clicked view as its only
    // way to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    viewTvSearch = view;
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

    target.ivMenu = null;
    target.tvTitle = null;
    target.etText = null;
    target.ivClear = null;
    target.tvSearch = null;

    // Listeners are detached in a different order from binding, which is harmless because each
    // view has its own listener and kept reference.
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewTvSearch.setOnClickListener(null);
    viewTvSearch = null;
    viewIvClear.setOnClickListener(null);
    viewIvClear = null;

    this.target = null;
  }
}
