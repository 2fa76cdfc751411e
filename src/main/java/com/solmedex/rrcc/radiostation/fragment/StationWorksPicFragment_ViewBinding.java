/*
 * Connects StationWorksPicFragment to its layout. The constructor fills fourteen view fields,
 * among them a zoomable PhotoView for the picture and the comment-panel widgets, and wires six
 * views to the fragment's onViewClick through debounced listeners. unbind nulls every field,
 * detaches each listener and clears target, so it can run only once per binding.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.chrisbanes.photoview.PhotoView;
import com.solmedex.rrcc.R;

public class StationWorksPicFragment_ViewBinding<T extends StationWorksPicFragment> implements Unbinder {
  protected T target;

  /**
   * The six views below carry click listeners and are kept only so unbind can detach them; share,
   * send and close-comment have no field on the target.
   */
  private View tvLikeView;

  private View tvCommentView;

  private View ivQuickCommView;

  private View tvShareView;

  private View tvSendView;

  private View tvCloseCommentView;

  public StationWorksPicFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // pv_img must be a PhotoView from the chrisbanes photoview library, or the typed lookup throws
    // IllegalStateException.
    target.pvImg = finder.findRequiredViewAsType(source, R.id.pv_img, "field 'pvImg'", PhotoView.class);
    target.flMediaControl = finder.findRequiredViewAsType(source, R.id.ll_media_control, "field 'flMediaControl'", FrameLayout.class);
    target.llBottomText = finder.findRequiredViewAsType(source, R.id.ll_bottom_text, "field 'llBottomText'", LinearLayout.class);
    // vComment is bound as plain View, so any view class is accepted at view_comment.
    target.vComment = finder.findRequiredView(source, R.id.view_comment, "field 'vComment'");
    // Like is both a field and a click source: the view is found once, cast to TextView for
    // tvLike, and the same instance gets the listener that calls onViewClick.
    view = finder.findRequiredView(source, R.id.tv_like, "field 'tvLike' and method 'onViewClick'");
    target.tvLike = finder.castView(view, R.id.tv_like, "field 'tvLike'", TextView.class);
    tvLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rlQuickComm = finder.findRequiredViewAsType(source, R.id.rl_quick_comm, "field 'rlQuickComm'", RelativeLayout.class);
    target.rcvComm = finder.findRequiredViewAsType(source, R.id.rcv_comm, "field 'rcvComm'", RecyclerView.class);
    target.rcvQuickTypeComm = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm, "field 'rcvQuickTypeComm'", RecyclerView.class);
    target.rcvQuickCommContent = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm_content, "field 'rcvQuickCommContent'", RecyclerView.class);
    target.etComment = finder.findRequiredViewAsType(source, R.id.et_comm, "field 'etComment'", EditText.class);
    target.tvTotalComm = finder.findRequiredViewAsType(source, R.id.tv_total_comm, "field 'tvTotalComm'", TextView.class);
    // Unlike the document screen's binding, tv_no_comm_data here is a field only and gets no click
    // listener.
    target.tvNoCommData = finder.findRequiredViewAsType(source, R.id.tv_no_comm_data, "field 'tvNoCommData'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComment' and method 'onViewClick'");
    target.tvComment = finder.castView(view, R.id.tv_comment, "field 'tvComment'", TextView.class);
    tvCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_quick_comm, "field 'ivQuickComm' and method 'onViewClick'");
    target.ivQuickComm = finder.castView(view, R.id.iv_quick_comm, "field 'ivQuickComm'", ImageView.class);
    ivQuickCommView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Share, send and close-comment are click-only. All six listeners call the one onViewClick,
    // which must branch on the view's id.
    view = finder.findRequiredView(source, R.id.tv_share, "method 'onViewClick'");
    tvShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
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
    // A null target means the bindings were already cleared, so a second unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pvImg = null;
    target.flMediaControl = null;
    target.llBottomText = null;
    target.vComment = null;
    target.tvLike = null;
    target.rlQuickComm = null;
    target.rcvComm = null;
    target.rcvQuickTypeComm = null;
    target.rcvQuickCommContent = null;
    target.etComment = null;
    target.tvTotalComm = null;
    target.tvNoCommData = null;
    target.tvComment = null;
    target.ivQuickComm = null;

    // Removing the listeners releases each view's captured reference to target and stops clicks
    // from reaching onViewClick after the fields above have been nulled.
    tvLikeView.setOnClickListener(null);
    tvLikeView = null;
    tvCommentView.setOnClickListener(null);
    tvCommentView = null;
    ivQuickCommView.setOnClickListener(null);
    ivQuickCommView = null;
    tvShareView.setOnClickListener(null);
    tvShareView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;
    tvCloseCommentView.setOnClickListener(null);
    tvCloseCommentView = null;

    this.target = null;
  }
}
