/*
 * Binds a MyMoviFragment layout, filling sixteen fragment fields and routing clicks on three image
 * views (ivCloseLabel, ivShowStyle and ivChangeRad) to the fragment's shared setOnClick handler.
 * Those three views are also kept in private fields so unbind can detach their listeners. unbind
 * may run once; it clears every fragment field, removes the three listeners and finally drops
 * target.
 */
package com.solmedex.rrcc.mymovie;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MyMoviFragment_ViewBinding<T extends MyMoviFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the same view as target.ivCloseLabel; it is kept here because unbind nulls the fragment
   * field before it detaches the listener.
   */
  private View viewCloseLabel;

  private View viewShowStyle;

  private View viewChangeRad;

  public MyMoviFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvCenter = finder.findRequiredViewAsType(source, R.id.tv_center, "field 'tvCenter'", TextView.class);
    target.rlyNull = finder.findRequiredViewAsType(source, R.id.rly_null, "field 'rlyNull'", RelativeLayout.class);
    target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    // lly_count and om_head are bound as plain Views, without the type check the other lookups
    // apply.
    target.llyCount = finder.findRequiredView(source, R.id.lly_count, "field 'llyCount'");
    target.tvLabel = finder.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_close_label, "field 'ivCloseLabel' and method 'setOnClick'");
    target.ivCloseLabel = finder.castView(view, R.id.iv_close_label, "field 'ivCloseLabel'", ImageView.class);
    viewCloseLabel = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable has run, so a
    // fast double tap reaches setOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three click sources call this with the clicked view, which the handler must use to
        // tell them apart.
        target.setOnClick(v);
      }
    });
    target.rlvLabel = finder.findRequiredViewAsType(source, R.id.rlv_label, "field 'rlvLabel'", RelativeLayout.class);
    target.rcvMyMovie = finder.findRequiredViewAsType(source, R.id.rcv_my_movie, "field 'rcvMyMovie'", RecyclerView.class);
    target.llyData = finder.findRequiredViewAsType(source, R.id.lly_data, "field 'llyData'", LinearLayout.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.head = finder.findRequiredView(source, R.id.om_head, "field 'head'");
    target.tvDailySentence = finder.findRequiredViewAsType(source, R.id.tv_daily_sentence, "field 'tvDailySentence'", TextView.class);
    target.llDailySentence = finder.findRequiredViewAsType(source, R.id.ll_ds, "field 'llDailySentence'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.iv_show_style, "field 'ivShowStyle' and method 'setOnClick'");
    target.ivShowStyle = finder.castView(view, R.id.iv_show_style, "field 'ivShowStyle'", ImageView.class);
    viewShowStyle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_change_rad, "field 'ivChangeRad' and method 'setOnClick'");
    target.ivChangeRad = finder.castView(view, R.id.iv_change_rad, "field 'ivChangeRad'", ImageView.class);
    viewChangeRad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    // ivMenu is a field only and gets no click listener here, unlike the three image views above.
    target.ivMenu = finder.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here because the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCenter = null;
    target.rlyNull = null;
    target.tvCount = null;
    target.llyCount = null;
    target.tvLabel = null;
    target.ivCloseLabel = null;
    target.rlvLabel = null;
    target.rcvMyMovie = null;
    target.llyData = null;
    target.tvTitle = null;
    target.head = null;
    target.tvDailySentence = null;
    target.llDailySentence = null;
    target.ivShowStyle = null;
    target.ivChangeRad = null;
    target.ivMenu = null;

    // Works after the fragment fields are cleared because the views are reached through these
    // private fields, not through target.
    viewCloseLabel.setOnClickListener(null);
    viewCloseLabel = null;
    viewShowStyle.setOnClickListener(null);
    viewShowStyle = null;
    viewChangeRad.setOnClickListener(null);
    viewChangeRad = null;

    this.target = null;
  }
}
