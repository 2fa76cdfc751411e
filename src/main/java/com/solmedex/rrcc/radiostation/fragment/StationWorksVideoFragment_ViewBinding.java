/*
 * Binds the views of a video work screen to fields on the fragment and sends their clicks to it,
 * then undoes all of that on request. The constructor looks up each required view in source
 * through the Finder, stores typed references on target, and attaches debounced click listeners
 * that all call target.onViewClick. Each view that gets a listener is also kept in a private field
 * so unbind can detach that listener later. unbind may run once after a successful construction;
 * it clears the target's fields and the listeners, then drops target itself.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.StationWorkVideoPlayer;

public class StationWorksVideoFragment_ViewBinding<T extends StationWorksVideoFragment> implements Unbinder {
  protected T target;

  /**
   * These six private fields hold the clickable views only so unbind can remove their listeners;
   * tvSend and tvCloseComment have no matching field on target, so these are their only references
   * here.
   */
  private View tvLikeView;

  private View tvCommentView;

  private View tvShareView;

  private View ivQuickCommView;

  private View tvSendView;

  private View tvCloseCommentView;

  public StationWorksVideoFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting the field and method, if the id is
    // absent, so a layout without tv_like stops the whole binding here; any fields assigned before
    // a failure stay set on target.
    view = finder.findRequiredView(source, R.id.tv_like, "field 'tvLike' and method 'onViewClick'");
    target.tvLike = finder.castView(view, R.id.tv_like, "field 'tvLike'", TextView.class);
    tvLikeView = view;
    // The debouncing listener drops further clicks until it re-enables itself on the main thread,
    // so a quick double tap calls onViewClick once; the anonymous class captures target, which is
    // why unbind has to clear it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six clickable views share this one handler, so onViewClick has to tell them apart by
        // the view passed in, for example by its id.
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComment' and method 'onViewClick'");
    target.tvComment = finder.castView(view, R.id.tv_comment, "field 'tvComment'", TextView.class);
    tvCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onViewClick'");
    target.tvShare = finder.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
    tvShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.tvCchName = finder.findRequiredViewAsType(source, R.id.tv_cch_name, "field 'tvCchName'", TextView.class);
    target.tvWorkName = finder.findRequiredViewAsType(source, R.id.tv_work_name, "field 'tvWorkName'", TextView.class);
    target.vvVideo = finder.findRequiredViewAsType(source, R.id.vv_video, "field 'vvVideo'", StationWorkVideoPlayer.class);
    // vComment and vSwBottom are bound as plain View, so no type check is made for them.
    target.vComment = finder.findRequiredView(source, R.id.view_comment, "field 'vComment'");
    target.rlSeekbar = finder.findRequiredViewAsType(source, R.id.rl_seekbar, "field 'rlSeekbar'", RelativeLayout.class);
    target.sbVideo = finder.findRequiredViewAsType(source, R.id.seekbar, "field 'sbVideo'", SeekBar.class);
    target.rlQuickComm = finder.findRequiredViewAsType(source, R.id.rl_quick_comm, "field 'rlQuickComm'", RelativeLayout.class);
    target.rcvComm = finder.findRequiredViewAsType(source, R.id.rcv_comm, "field 'rcvComm'", RecyclerView.class);
    target.rcvQuickTypeComm = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm, "field 'rcvQuickTypeComm'", RecyclerView.class);
    target.rcvQuickCommContent = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm_content, "field 'rcvQuickCommContent'", RecyclerView.class);
    target.tvTotalComm = finder.findRequiredViewAsType(source, R.id.tv_total_comm, "field 'tvTotalComm'", TextView.class);
    target.etComment = finder.findRequiredViewAsType(source, R.id.et_comm, "field 'etComment'", EditText.class);
    target.tvNoCommData = finder.findRequiredViewAsType(source, R.id.tv_no_comm_data, "field 'tvNoCommData'", TextView.class);
    target.vSwBottom = finder.findRequiredView(source, R.id.view_station_works_bottom, "field 'vSwBottom'");
    view = finder.findRequiredView(source, R.id.iv_quick_comm, "field 'ivQuickComm' and method 'onViewClick'");
    target.ivQuickComm = finder.castView(view, R.id.iv_quick_comm, "field 'ivQuickComm'", ImageView.class);
    ivQuickCommView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // tv_send and tv_close_comment are bound for their click only, so the description names just
    // the method, and that is what the error for a missing view reports.
    view = finder.findRequiredView(source, R.id.tv_send, "method 'onViewClick'");
    tvSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_close_comment, "method 'onViewClick'");
    tvCloseCommentView = view;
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
    // A null target means unbind already ran; a second call throws here instead of reaching the
    // nulled listener fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the view tree be released while the fragment object
    // lives on; code that reads these fields after unbind gets null.
    target.tvLike = null;
    target.tvComment = null;
    target.tvShare = null;
    target.tvCchName = null;
    target.tvWorkName = null;
    target.vvVideo = null;
    target.vComment = null;
    target.rlSeekbar = null;
    target.sbVideo = null;
    target.rlQuickComm = null;
    target.rcvComm = null;
    target.rcvQuickTypeComm = null;
    target.rcvQuickCommContent = null;
    target.tvTotalComm = null;
    target.etComment = null;
    target.tvNoCommData = null;
    target.vSwBottom = null;
    target.ivQuickComm = null;

    // Removing each listener breaks the link from the views back to target that the anonymous
    // listeners hold; the local fields are then nulled too.
    tvLikeView.setOnClickListener(null);
    tvLikeView = null;
    tvCommentView.setOnClickListener(null);
    tvCommentView = null;
    tvShareView.setOnClickListener(null);
    tvShareView = null;
    ivQuickCommView.setOnClickListener(null);
    ivQuickCommView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;
    tvCloseCommentView.setOnClickListener(null);
    tvCloseCommentView = null;

    this.target = null;
  }
}
