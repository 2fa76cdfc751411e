/*
 * Ties an AudioReadingActivity to a large layout of header controls, three bottom bars, progress
 * widgets, text, picture and PDF adders, paging controls, background-music controls, a wave view
 * and a PDF viewer. The constructor assigns thirty-five activity fields and installs seventeen
 * debouncing click listeners, and every listener forwards to the activity's single onClick.
 * Fifteen of the clickable views are also fields, while view_history and cb_crop get only a click
 * listener. unbind clears all fields, then all listeners, then the target, so a later call throws.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.barteksc.pdfviewer.PDFView;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.views.MultiTouchViewPager;
import com.solmedex.omsdk.views.waveview.AudioWaveView;

public class AudioReadingActivity_ViewBinding<T extends AudioReadingActivity> implements Unbinder {
  protected T target;

  /**
   * There is one private copy per clickable view, seventeen in all. unbind needs them because it
   * nulls the activity's fields before removing listeners, and two of these views have no activity
   * field at all.
   */
  private View ivMenuView;

  private View tvRightView;

  private View cbBeginView;

  private View cbRecordingView;

  private View cbPauseView;

  private View cbTryView;

  private View cbSaveView;

  private View tvAddTextView;

  private View tvAddPictureView;

  private View tvAddPdfView;

  private View rlBgSelectView;

  private View tvPreviousView;

  private View tvNextView;

  private View ivBgMusicPlayView;

  private View ivCloseView;

  private View viewHistoryView;

  private View cbCropView;

  public AudioReadingActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Every click on this screen goes to the same onClick with the clicked view, so any branching
    // on which control was pressed has to use the view passed in.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // The listener captures the final constructor parameter target, so it does not depend on
    // this.target and keeps working until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // cbBegin, cbRecording, cbPause, cbTry and cbSave are CheckBoxes. A CheckBox toggles its
    // checked state before its click listener runs, so onClick sees the new state.
    view = finder.findRequiredView(source, R.id.cb_begin, "field 'cbBegin' and method 'onClick'");
    target.cbBegin = finder.castView(view, R.id.cb_begin, "field 'cbBegin'", CheckBox.class);
    cbBeginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The bottom bars are bound without listeners; only the views given a listener here forward
    // clicks.
    target.rlBottomBegin = finder.findRequiredViewAsType(source, R.id.rl_bottom_begin, "field 'rlBottomBegin'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.cb_recording, "field 'cbRecording' and method 'onClick'");
    target.cbRecording = finder.castView(view, R.id.cb_recording, "field 'cbRecording'", CheckBox.class);
    cbRecordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlBottomRecording = finder.findRequiredViewAsType(source, R.id.rl_bottom_recording, "field 'rlBottomRecording'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.cb_pause, "field 'cbPause' and method 'onClick'");
    target.cbPause = finder.castView(view, R.id.cb_pause, "field 'cbPause'", CheckBox.class);
    cbPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_try, "field 'cbTry' and method 'onClick'");
    target.cbTry = finder.castView(view, R.id.cb_try, "field 'cbTry'", CheckBox.class);
    cbTryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_save, "field 'cbSave' and method 'onClick'");
    target.cbSave = finder.castView(view, R.id.cb_save, "field 'cbSave'", CheckBox.class);
    cbSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlBottomPause = finder.findRequiredViewAsType(source, R.id.rl_bottom_pause, "field 'rlBottomPause'", RelativeLayout.class);
    // flOperation, svText, viewAddReading and viewMiddleRecording use findRequiredView with no
    // cast, so the activity fields must accept a plain View, and any widget with the id fits.
    target.flOperation = finder.findRequiredView(source, R.id.fl_operation, "field 'flOperation'");
    target.tvLimit = finder.findRequiredViewAsType(source, R.id.tv_limit, "field 'tvLimit'", TextView.class);
    // tvProgress is bound as a Chronometer and llProgressText as a RelativeLayout;
    // findRequiredViewAsType throws if the layout element is of another type.
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", Chronometer.class);
    target.llProgressText = finder.findRequiredViewAsType(source, R.id.ll_progress_text, "field 'llProgressText'", RelativeLayout.class);
    target.pbFooter = finder.findRequiredViewAsType(source, R.id.pb_footer, "field 'pbFooter'", ProgressBar.class);
    // The text, picture and PDF adders share one pattern. Each view is looked up once, cast for
    // the field, and kept as a private View so unbind can remove its listener.
    view = finder.findRequiredView(source, R.id.tv_add_text, "field 'tvAddText' and method 'onClick'");
    target.tvAddText = finder.castView(view, R.id.tv_add_text, "field 'tvAddText'", TextView.class);
    tvAddTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_picture, "field 'tvAddPicture' and method 'onClick'");
    target.tvAddPicture = finder.castView(view, R.id.tv_add_picture, "field 'tvAddPicture'", TextView.class);
    tvAddPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_pdf, "field 'tvAddPdf' and method 'onClick'");
    target.tvAddPdf = finder.castView(view, R.id.tv_add_pdf, "field 'tvAddPdf'", TextView.class);
    tvAddPdfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvText = finder.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.svText = finder.findRequiredView(source, R.id.sv_text, "field 'svText'");
    // rlBgSelect is a RelativeLayout that takes clicks itself.
    view = finder.findRequiredView(source, R.id.rl_bg_select, "field 'rlBgSelect' and method 'onClick'");
    target.rlBgSelect = finder.castView(view, R.id.rl_bg_select, "field 'rlBgSelect'", RelativeLayout.class);
    rlBgSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.viewAddReading = finder.findRequiredView(source, R.id.view_add_reading, "field 'viewAddReading'");
    target.viewMiddleRecording = finder.findRequiredView(source, R.id.view_middle_recording, "field 'viewMiddleRecording'");
    target.tvPosition = finder.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    // tvPrevious and tvNext only forward clicks to onClick; this binding does not connect them to
    // the viewPagerRecording bound below.
    view = finder.findRequiredView(source, R.id.tv_previous, "field 'tvPrevious' and method 'onClick'");
    target.tvPrevious = finder.castView(view, R.id.tv_previous, "field 'tvPrevious'", TextView.class);
    tvPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onClick'");
    target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.viewPagerRecording = finder.findRequiredViewAsType(source, R.id.view_pager_recording, "field 'viewPagerRecording'", MultiTouchViewPager.class);
    view = finder.findRequiredView(source, R.id.iv_bg_music_play, "field 'ivBgMusicPlay' and method 'onClick'");
    target.ivBgMusicPlay = finder.castView(view, R.id.iv_bg_music_play, "field 'ivBgMusicPlay'", ImageView.class);
    ivBgMusicPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBgMusicName = finder.findRequiredViewAsType(source, R.id.tv_bg_music_name, "field 'tvBgMusicName'", TextView.class);
    target.mAudioWaveView = finder.findRequiredViewAsType(source, R.id.audio_wave_view, "field 'mAudioWaveView'", AudioWaveView.class);
    target.viewPdf = finder.findRequiredViewAsType(source, R.id.view_pdf, "field 'viewPdf'", LinearLayout.class);
    target.tvHistoryNum = finder.findRequiredViewAsType(source, R.id.tv_history_num, "field 'tvHistoryNum'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // pdfView comes from R.id.pdfView, while viewPdf above is a LinearLayout bound from
    // R.id.view_pdf.
    target.pdfView = finder.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    // view_history and cb_crop have no activity field, so the binding holds the only reference and
    // unbind is the one place their listeners are removed.
    view = finder.findRequiredView(source, R.id.view_history, "method 'onClick'");
    viewHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_crop, "method 'onClick'");
    cbCropView = view;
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
    // this.target is nulled at the end, so a second unbind fails here rather than with a
    // NullPointerException on the cleared private views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are nulled first; the listeners are still attached at this point and are removed
    // below through the private copies.
    target.ivMenu = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.cbBegin = null;
    target.rlBottomBegin = null;
    target.cbRecording = null;
    target.rlBottomRecording = null;
    target.cbPause = null;
    target.cbTry = null;
    target.cbSave = null;
    target.rlBottomPause = null;
    target.flOperation = null;
    target.tvLimit = null;
    target.tvProgress = null;
    target.llProgressText = null;
    target.pbFooter = null;
    target.tvAddText = null;
    target.tvAddPicture = null;
    target.tvAddPdf = null;
    target.tvText = null;
    target.svText = null;
    target.rlBgSelect = null;
    target.viewAddReading = null;
    target.viewMiddleRecording = null;
    target.tvPosition = null;
    target.tvPrevious = null;
    target.tvNext = null;
    target.viewPagerRecording = null;
    target.ivBgMusicPlay = null;
    target.tvBgMusicName = null;
    target.mAudioWaveView = null;
    target.viewPdf = null;
    target.tvHistoryNum = null;
    target.ivClose = null;
    target.pdfView = null;

    // Detaching a listener drops the anonymous listener, which holds target; a view whose listener
    // stays attached keeps the activity reachable.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    cbBeginView.setOnClickListener(null);
    cbBeginView = null;
    cbRecordingView.setOnClickListener(null);
    cbRecordingView = null;
    cbPauseView.setOnClickListener(null);
    cbPauseView = null;
    cbTryView.setOnClickListener(null);
    cbTryView = null;
    cbSaveView.setOnClickListener(null);
    cbSaveView = null;
    tvAddTextView.setOnClickListener(null);
    tvAddTextView = null;
    tvAddPictureView.setOnClickListener(null);
    tvAddPictureView = null;
    tvAddPdfView.setOnClickListener(null);
    tvAddPdfView = null;
    rlBgSelectView.setOnClickListener(null);
    rlBgSelectView = null;
    tvPreviousView.setOnClickListener(null);
    tvPreviousView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    ivBgMusicPlayView.setOnClickListener(null);
    ivBgMusicPlayView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    viewHistoryView.setOnClickListener(null);
    viewHistoryView = null;
    cbCropView.setOnClickListener(null);
    cbCropView = null;

    // Clearing target last marks the binding as spent for the guard above.
    this.target = null;
  }
}
