/*
 * Connects StationWorksDocFragment to its layout. The constructor assigns twenty view fields for
 * the document image, loading indicator, progress text and comment panel. It also attaches
 * debounced listeners to eight views that all forward to onViewClick. unbind nulls every field,
 * detaches each listener and clears target, so a second call throws. The fragment's fields are
 * valid only between construction and unbind.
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

import com.solmedex.rrcc.R;

public class StationWorksDocFragment_ViewBinding<T extends StationWorksDocFragment> implements Unbinder {
  protected T target;

  /**
   * Each of the following eight fields holds a view that received a click listener, so unbind can
   * remove it. The share, send, other-app-open and close-comment views exist only here, as the
   * target has no field for them.
   */
  private View tvLikeView;

  private View tvCommentView;

  private View tvNoCommDataView;

  private View ivQuickCommView;

  private View tvShareView;

  private View tvSendView;

  private View tvOtherAppOpenView;

  private View tvCloseCommentView;

  public StationWorksDocFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Every lookup is required. A missing id, or a view of the wrong class, aborts construction
    // with IllegalStateException before any later field is assigned.
    target.ivDocument = finder.findRequiredViewAsType(source, R.id.iv_doc, "field 'ivDocument'", ImageView.class);
    target.flMediaControl = finder.findRequiredViewAsType(source, R.id.ll_media_control, "field 'flMediaControl'", FrameLayout.class);
    target.llBottomText = finder.findRequiredViewAsType(source, R.id.ll_bottom_text, "field 'llBottomText'", LinearLayout.class);
    // vComment is taken as a plain View with no type check.
    target.vComment = finder.findRequiredView(source, R.id.view_comment, "field 'vComment'");
    target.rlQuickComm = finder.findRequiredViewAsType(source, R.id.rl_quick_comm, "field 'rlQuickComm'", RelativeLayout.class);
    target.rcvComm = finder.findRequiredViewAsType(source, R.id.rcv_comm, "field 'rcvComm'", RecyclerView.class);
    target.etComment = finder.findRequiredViewAsType(source, R.id.et_comm, "field 'etComment'", EditText.class);
    // Views that are both fields and click targets are found once with findRequiredView, cast into
    // the field, and given the listener on the uncast reference, so the field and the listener
    // refer to the same instance.
    view = finder.findRequiredView(source, R.id.tv_like, "field 'tvLike' and method 'onViewClick'");
    target.tvLike = finder.castView(view, R.id.tv_like, "field 'tvLike'", TextView.class);
    tvLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    target.tvCchName = finder.findRequiredViewAsType(source, R.id.tv_cch_name, "field 'tvCchName'", TextView.class);
    target.tvWorkName = finder.findRequiredViewAsType(source, R.id.tv_work_name, "field 'tvWorkName'", TextView.class);
    // rlv_quick_comm and rlv_quick_comm_content map to rcvQuickTypeComm and rcvQuickCommContent.
    // The id prefixes do not match the field names, so keep the pairs together when renaming.
    target.rcvQuickTypeComm = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm, "field 'rcvQuickTypeComm'", RecyclerView.class);
    target.rcvQuickCommContent = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm_content, "field 'rcvQuickCommContent'", RecyclerView.class);
    target.tvTotalComm = finder.findRequiredViewAsType(source, R.id.tv_total_comm, "field 'tvTotalComm'", TextView.class);
    target.ivLoading = finder.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
    target.flLoading = finder.findRequiredViewAsType(source, R.id.fl_loading, "field 'flLoading'", FrameLayout.class);
    target.llNormal = finder.findRequiredViewAsType(source, R.id.ll_normal, "field 'llNormal'", LinearLayout.class);
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    // Here the no-comment-data text is clickable as well as bound, which makes it one of the eight
    // views onViewClick must distinguish by id.
    view = finder.findRequiredView(source, R.id.tv_no_comm_data, "field 'tvNoCommData' and method 'onViewClick'");
    target.tvNoCommData = finder.castView(view, R.id.tv_no_comm_data, "field 'tvNoCommData'", TextView.class);
    tvNoCommDataView = view;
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
    // tv_other_app_open is click-only; its handler is the same onViewClick as the other seven.
    view = finder.findRequiredView(source, R.id.tv_other_app_open, "method 'onViewClick'");
    tvOtherAppOpenView = view;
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
    // target doubles as the bound flag: it is non-null from construction until the end of the
    // first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivDocument = null;
    target.flMediaControl = null;
    target.llBottomText = null;
    target.vComment = null;
    target.rlQuickComm = null;
    target.rcvComm = null;
    target.etComment = null;
    target.tvLike = null;
    target.tvComment = null;
    target.tvCchName = null;
    target.tvWorkName = null;
    target.rcvQuickTypeComm = null;
    target.rcvQuickCommContent = null;
    target.tvTotalComm = null;
    target.ivLoading = null;
    target.flLoading = null;
    target.llNormal = null;
    target.tvProgress = null;
    target.tvNoCommData = null;
    target.ivQuickComm = null;

    // Listeners are cleared after the fields. Each anonymous listener captures target, so leaving
    // one attached would keep the fragment referenced and able to receive clicks after its fields
    // are null.
    tvLikeView.setOnClickListener(null);
    tvLikeView = null;
    tvCommentView.setOnClickListener(null);
    tvCommentView = null;
    tvNoCommDataView.setOnClickListener(null);
    tvNoCommDataView = null;
    ivQuickCommView.setOnClickListener(null);
    ivQuickCommView = null;
    tvShareView.setOnClickListener(null);
    tvShareView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;
    tvOtherAppOpenView.setOnClickListener(null);
    tvOtherAppOpenView = null;
    tvCloseCommentView.setOnClickListener(null);
    tvCloseCommentView = null;

    this.target = null;
  }
}
