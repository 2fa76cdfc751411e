/*
 * Binds StationWorksAudioFragment to its layout. The constructor fills twenty-four view fields,
 * including the custom StationWorkAudioPlayer, the seek bar and the comment lists. It also
 * attaches debounced click listeners to eight views that all call the fragment's onViewClick. Four
 * of those clickable views have no field on the target and are reachable only through this
 * binding. unbind nulls every field, detaches all eight listeners and clears target, so it must be
 * the last call made on the binding.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.StationWorkAudioPlayer;

public class StationWorksAudioFragment_ViewBinding<T extends StationWorksAudioFragment>
    implements
      Unbinder
{
  protected T target;

  /**
   * These listener views are kept for unbind. viewShare, viewChangeOrientation, viewSend and
   * viewCloseComment are click-only and have no target field, so this binding is the only place
   * their listeners can be removed.
   */
  private View viewLike, viewComment, viewPlay, viewQuickComm, viewChangeOrientation, viewShare, viewCloseComment, viewSend;

  public StationWorksAudioFragment_ViewBinding(final T target, Finder finder, Object source)
  {
    this.target = target;
    View view;
    // vComment, vBottomText, vRightArea and bgMaskView are bound as plain View, so the layout may
    // use any view class at those ids.
    target.vComment = finder.findRequiredView(source, R.id.view_comment, "field 'vComment'");
    // The like view is looked up once and used twice: castView checks it is a TextView for tvLike,
    // and the original reference gets the listener. A wrong class makes castView throw
    // IllegalStateException.
    view = finder.findRequiredView(source, R.id.tv_like, "field 'tvLike' and method 'onViewClick'");
    target.tvLike = finder.castView(view, R.id.tv_like, "field 'tvLike'", TextView.class);
    viewLike = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComment' and method 'onViewClick'");
    target.tvComment = finder.castView(view, R.id.tv_comment, "field 'tvComment'", TextView.class);
    viewComment = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
    target.tvCchName = finder.findRequiredViewAsType(source, R.id.tv_cch_name, "field 'tvCchName'", TextView.class);
    target.tvWorkName = finder.findRequiredViewAsType(source, R.id.tv_work_name, "field 'tvWorkName'", TextView.class);
    target.rlQuickComm = finder.findRequiredViewAsType(source, R.id.rl_quick_comm, "field 'rlQuickComm'", RelativeLayout.class);
    target.rcvComm = finder.findRequiredViewAsType(source, R.id.rcv_comm, "field 'rcvComm'", RecyclerView.class);
    // The id and field names differ here: rlv_quick_comm fills rcvQuickTypeComm and
    // rlv_quick_comm_content fills rcvQuickCommContent, so renaming either side must keep this
    // pairing.
    target.rcvQuickTypeComm = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm, "field 'rcvQuickTypeComm'", RecyclerView.class);
    target.rcvQuickCommContent = finder.findRequiredViewAsType(source, R.id.rlv_quick_comm_content, "field 'rcvQuickCommContent'", RecyclerView.class);
    target.tvTotalComm = finder.findRequiredViewAsType(source, R.id.tv_total_comm, "field 'tvTotalComm'", TextView.class);
    target.etComment = finder.findRequiredViewAsType(source, R.id.et_comm, "field 'etComment'", EditText.class);
    target.tvNoCommData = finder.findRequiredViewAsType(source, R.id.tv_no_comm_data, "field 'tvNoCommData'", TextView.class);
    // The player is requested as the app's own StationWorkAudioPlayer class, so the view at
    // sw_audio_player must be that class or a subclass, or the typed lookup fails.
    target.mStationWorkAudioPlayer = finder.findRequiredViewAsType(source, R.id.sw_audio_player, "field 'mStationWorkAudioPlayer'", StationWorkAudioPlayer.class);
    // ll_media_control is requested as FrameLayout. The lookup accepts any subclass but fails on
    // other layout types, regardless of the id's prefix.
    target.flMediaControl = finder.findRequiredViewAsType(source, R.id.ll_media_control, "field 'flMediaControl'", FrameLayout.class);
    target.sbProgress = finder.findRequiredViewAsType(source, R.id.seekbar, "field 'sbProgress'", SeekBar.class);
    target.tvTotalTime = finder.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tvTotalTime'", TextView.class);
    target.tvPlayingTime = finder.findRequiredViewAsType(source, R.id.tv_playing_time, "field 'tvPlayingTime'", TextView.class);
    target.vBottomText = finder.findRequiredView(source, R.id.ll_bottom_text, "field 'vBottomText'");
    target.vRightArea = finder.findRequiredView(source, R.id.ll_sw_right, "field 'vRightArea'");
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClick'");
    target.ivPlay = finder.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_quick_comm, "field 'ivQuickComm' and method 'onViewClick'");
    target.ivQuickComm = finder.castView(view, R.id.iv_quick_comm, "field 'ivQuickComm'", ImageView.class);
    viewQuickComm = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
    target.ivBgView = finder.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBgView'", ImageView.class);
    target.playerContainer = finder.findRequiredViewAsType(source, R.id.rl_player, "field 'playerContainer'", RelativeLayout.class);
    target.bgMaskView = finder.findRequiredView(source, R.id.iv_mask, "field 'bgMaskView'");
    // From here on the clicked views are click-only. Like every other listener in this binding
    // they call onViewClick, which must dispatch on the clicked view's id to tell all eight apart.
    view = finder.findRequiredView(source, R.id.tv_share, "method 'onViewClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_change_orientation, "method 'onViewClick'");
    viewChangeOrientation = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_send, "method 'onViewClick'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_close_comment, "method 'onViewClick'");
    viewCloseComment = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind()
  {
    T target = this.target;
    // The null check makes a second unbind throw, since the first call clears target at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vComment = null;
    target.tvLike = null;
    target.tvComment = null;
    target.tvCchName = null;
    target.tvWorkName = null;
    target.rlQuickComm = null;
    target.rcvComm = null;
    target.rcvQuickTypeComm = null;
    target.rcvQuickCommContent = null;
    target.tvTotalComm = null;
    target.etComment = null;
    target.tvNoCommData = null;
    target.mStationWorkAudioPlayer = null;
    target.flMediaControl = null;
    target.sbProgress = null;
    target.tvTotalTime = null;
    target.tvPlayingTime = null;
    target.vBottomText = null;
    target.vRightArea = null;
    target.ivPlay = null;
    target.ivQuickComm = null;
    target.ivBgView = null;
    target.playerContainer = null;
    target.bgMaskView = null;

    // Removing the listeners stops views that outlive this binding from calling onViewClick on a
    // fragment whose fields are now null, and releases their hold on target.
    viewLike.setOnClickListener(null);
    viewLike = null;
    viewComment.setOnClickListener(null);
    viewComment = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewQuickComm.setOnClickListener(null);
    viewQuickComm = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewChangeOrientation.setOnClickListener(null);
    viewChangeOrientation = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewCloseComment.setOnClickListener(null);
    viewCloseComment = null;

    this.target = null;
  }
}
