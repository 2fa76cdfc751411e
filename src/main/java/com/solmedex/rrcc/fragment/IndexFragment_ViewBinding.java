/*
 * Binds the views of an IndexFragment layout. It fills ten fragment fields and routes clicks on
 * twenty-one views to the fragment's single onViewClick handler, finding each view in source
 * through ButterKnife's Finder. Views that only need a handler get no fragment field: they are
 * looked up with the description "method 'onViewClick'", and only their View is kept here so
 * unbind can detach the listener. unbind may run only once; it clears the fragment fields,
 * detaches every click listener and then drops target.
 */
package com.solmedex.rrcc.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class IndexFragment_ViewBinding<T extends IndexFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; a null value is how a repeated unbind
   * is detected.
   */
  protected T target;

  /**
   * Each of the twenty-one View fields here holds a view that has a click listener, kept only so
   * unbind can remove it. Views bound without a listener are not stored here.
   */
  private View ivMenuView;

  private View flPosterView;

  private View flAlbumView;

  private View flAudiobooksView;

  private View ivAgPosterView;

  private View ivAgAlbumView;

  private View ivAgAudiobooksView;

  private View ivAgLukeView;

  private View ivAgVsView;

  private View tvAppscClassCulView;

  private View tvAppscPptMakeView;

  private View tvAppscReporterView;

  private View tvAppscScRadioView;

  private View flCoursewareView;

  private View cvAudioReadingView;

  private View cvQuickPhotoView;

  private View cvVsView;

  private View cvVideoRoomView;

  private View tvGuideVsView;

  private View tvGuideVideoView;

  private View flBeautyView;

  /**
   * Every lookup runs now, in this order. A missing id throws at binding time, with a message
   * naming the field or method that needed it.
   */
  public IndexFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // head is kept as a plain View, so om_head gets no cast and no type check.
    target.head = finder.findRequiredView(source, R.id.om_head, "field 'head'");
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // ivMenu is both a fragment field and a click source, so its view is looked up once, cast for
    // the field and also stored for unbind.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onViewClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable has run, so a
    // fast double tap does not reach onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All twenty-one click sources land here with the clicked view as the argument, so that
        // argument is the only way onViewClick can tell them apart.
        target.onViewClick(v);
      }
    });
    target.tvDailySentence = finder.findRequiredViewAsType(source, R.id.tv_daily_sentence, "field 'tvDailySentence'", TextView.class);
    target.llDailySentence = finder.findRequiredViewAsType(source, R.id.ll_ds, "field 'llDailySentence'", LinearLayout.class);
    // flVs and flVideoRoom get no listener; the click sources with similar names are cv_vs and
    // cv_video_room, bound further down.
    target.flVs = finder.findRequiredViewAsType(source, R.id.fl_vs, "field 'flVs'", FrameLayout.class);
    target.flVideoRoom = finder.findRequiredViewAsType(source, R.id.fl_video_room, "field 'flVideoRoom'", FrameLayout.class);
    view = finder.findRequiredView(source, R.id.fl_poster, "field 'flPoster' and method 'onViewClick'");
    target.flPoster = finder.castView(view, R.id.fl_poster, "field 'flPoster'", FrameLayout.class);
    flPosterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_album, "field 'flAlbum' and method 'onViewClick'");
    target.flAlbum = finder.castView(view, R.id.fl_album, "field 'flAlbum'", FrameLayout.class);
    flAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_audiobooks, "field 'flAudiobooks' and method 'onViewClick'");
    target.flAudiobooks = finder.castView(view, R.id.fl_audiobooks, "field 'flAudiobooks'", FrameLayout.class);
    flAudiobooksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // From here on, each view is bound only for its click, and the fragment has no field for it.
    // Each id must still exist in the layout, or binding throws.
    view = finder.findRequiredView(source, R.id.iv_ag_poster, "method 'onViewClick'");
    ivAgPosterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_album, "method 'onViewClick'");
    ivAgAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_audiobooks, "method 'onViewClick'");
    ivAgAudiobooksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_luke, "method 'onViewClick'");
    ivAgLukeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_ag_vs, "method 'onViewClick'");
    ivAgVsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The four tv_appsc_ ids are click-only views; they reach the same onViewClick as the image
    // and frame views above.
    view = finder.findRequiredView(source, R.id.tv_appsc_class_cul, "method 'onViewClick'");
    tvAppscClassCulView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_appsc_ppt_make, "method 'onViewClick'");
    tvAppscPptMakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_appsc_reporter, "method 'onViewClick'");
    tvAppscReporterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_appsc_sc_radio, "method 'onViewClick'");
    tvAppscScRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // fl_courseware, like fl_beauty below, is click-only, whereas fl_poster, fl_album and
    // fl_audiobooks are also fragment fields.
    view = finder.findRequiredView(source, R.id.fl_courseware, "method 'onViewClick'");
    flCoursewareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cv_audio_reading, "method 'onViewClick'");
    cvAudioReadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cv_quick_photo, "method 'onViewClick'");
    cvQuickPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cv_vs, "method 'onViewClick'");
    cvVsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cv_video_room, "method 'onViewClick'");
    cvVideoRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_guide_vs, "method 'onViewClick'");
    tvGuideVsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_guide_video, "method 'onViewClick'");
    tvGuideVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_beauty, "method 'onViewClick'");
    flBeautyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  /**
   * Runs in three steps: null the ten fragment fields, detach and drop each of the twenty-one
   * click listeners, then null target, which is what makes a second call throw.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only views that were assigned to fragment fields are cleared here; the click-only views were
    // never stored on the fragment.
    target.head = null;
    target.tvTitle = null;
    target.ivMenu = null;
    target.tvDailySentence = null;
    target.llDailySentence = null;
    target.flVs = null;
    target.flVideoRoom = null;
    target.flPoster = null;
    target.flAlbum = null;
    target.flAudiobooks = null;

    // Every listener captured target, so one left attached would keep the fragment reachable from
    // that view after unbind.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    flPosterView.setOnClickListener(null);
    flPosterView = null;
    flAlbumView.setOnClickListener(null);
    flAlbumView = null;
    flAudiobooksView.setOnClickListener(null);
    flAudiobooksView = null;
    ivAgPosterView.setOnClickListener(null);
    ivAgPosterView = null;
    ivAgAlbumView.setOnClickListener(null);
    ivAgAlbumView = null;
    ivAgAudiobooksView.setOnClickListener(null);
    ivAgAudiobooksView = null;
    ivAgLukeView.setOnClickListener(null);
    ivAgLukeView = null;
    ivAgVsView.setOnClickListener(null);
    ivAgVsView = null;
    tvAppscClassCulView.setOnClickListener(null);
    tvAppscClassCulView = null;
    tvAppscPptMakeView.setOnClickListener(null);
    tvAppscPptMakeView = null;
    tvAppscReporterView.setOnClickListener(null);
    tvAppscReporterView = null;
    tvAppscScRadioView.setOnClickListener(null);
    tvAppscScRadioView = null;
    flCoursewareView.setOnClickListener(null);
    flCoursewareView = null;
    cvAudioReadingView.setOnClickListener(null);
    cvAudioReadingView = null;
    cvQuickPhotoView.setOnClickListener(null);
    cvQuickPhotoView = null;
    cvVsView.setOnClickListener(null);
    cvVsView = null;
    cvVideoRoomView.setOnClickListener(null);
    cvVideoRoomView = null;
    tvGuideVsView.setOnClickListener(null);
    tvGuideVsView = null;
    tvGuideVideoView.setOnClickListener(null);
    tvGuideVideoView = null;
    flBeautyView.setOnClickListener(null);
    flBeautyView = null;

    // Done last, so if an earlier step throws, target is still set.
    this.target = null;
  }
}
