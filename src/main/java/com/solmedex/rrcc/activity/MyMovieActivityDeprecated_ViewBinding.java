/*
 * Binds a MyMovieActivityDeprecated's title TextView and routes clicks on the back and show-style
 * views to its onClick. unbind nulls the field and removes those listeners.
 */
package com.solmedex.rrcc.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MyMovieActivityDeprecated_ViewBinding<T extends MyMovieActivityDeprecated> implements Unbinder {
  protected T target;

  private View viewIvBack;

  private View viewIvShowStyle;

  public MyMovieActivityDeprecated_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // iv_back and iv_show_style get no target field; only the private view references here keep
    // them for unbind.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_show_style, "method 'onClick'");
    viewIvShowStyle = view;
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
    // Throws on a second unbind because target is nulled as the final step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;

    // Listeners are cleared so the views stop holding target through the anonymous classes.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvShowStyle.setOnClickListener(null);
    viewIvShowStyle = null;

    this.target = null;
  }
}
