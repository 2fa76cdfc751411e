/*
 * Binds the save screen's image, text, list, input and frame views to fields of its activity and
 * forwards clicks on iv_menu, tv_finish, iv_del_custom and iv_delete to one shared onClick, which
 * must tell them apart by the view it receives. Every lookup runs in the constructor through the
 * Finder, so a layout missing any of these ids fails at bind time rather than on first use. unbind
 * nulls all eleven fields, detaches the four listeners, and may be called only once.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

public class AudioReadingSaveActivity_ViewBinding<T extends AudioReadingSaveActivity> implements Unbinder {

  protected T target;

  /**
   * These fields hold the four clickable views so that unbind can remove their listeners;
   * iv_delete is reachable only through ivDeleteView, because the target has no field for it.
   */
  private View ivMenuView;
  private View tvFinishView;
  private View ivDelCustomView;
  private View ivDeleteView;

  public AudioReadingSaveActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Views that are both fields and click targets are found once and then cast, so the field and
    // the listener share one instance.
    View view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // The debouncing listener drops further clicks that arrive before it re-enables itself, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = finder
        .findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTitleSecond = finder
        .findRequiredViewAsType(source, R.id.tv_title_second, "field 'tvTitleSecond'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_finish, "field 'tvFinish' and method 'onClick'");
    target.tvFinish = finder.castView(view, R.id.tv_finish, "field 'tvFinish'", TextView.class);
    tvFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlvPhoto = finder
        .findRequiredViewAsType(source, R.id.rlv_photo, "field 'rlvPhoto'", RecyclerView.class);
    // sdv_custom is bound as a plain ImageView, and the cast fails if the view in the layout is
    // not one.
    target.sdvCustom = finder
        .findRequiredViewAsType(source, R.id.sdv_custom, "field 'sdvCustom'", ImageView.class);
    view = finder.findRequiredView(source, R.id.iv_del_custom, "field 'ivDelCustom' and method 'onClick'");
    target.ivDelCustom = finder.castView(view, R.id.iv_del_custom, "field 'ivDelCustom'", ImageView.class);
    ivDelCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.flCustomPic = finder
        .findRequiredViewAsType(source, R.id.fl_custom_pic, "field 'flCustomPic'", FrameLayout.class);
    target.viewPicture = finder
        .findRequiredViewAsType(source, R.id.view_picture, "field 'viewPicture'", FrameLayout.class);
    target.etAudioTitle = finder
        .findRequiredViewAsType(source, R.id.et_audio_title, "field 'etAudioTitle'", EditText.class);
    target.tvNumText = finder
        .findRequiredViewAsType(source, R.id.tv_num_text, "field 'tvNumText'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_delete, "method 'onClick'");
    ivDeleteView = view;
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
    // Fails on a second call, before the listener views below would be dereferenced after being
    // set to null.
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
    target.ivMenu = null;
    target.tvTitle = null;
    target.tvTitleSecond = null;
    target.tvFinish = null;
    target.rlvPhoto = null;
    target.sdvCustom = null;
    target.ivDelCustom = null;
    target.flCustomPic = null;
    target.viewPicture = null;
    target.etAudioTitle = null;
    target.tvNumText = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reference the activity.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    tvFinishView.setOnClickListener(null);
    tvFinishView = null;
    ivDelCustomView.setOnClickListener(null);
    ivDelCustomView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;

    // Cleared last, because a null target is the marker the check above relies on.
    this.target = null;
  }
}
