/*
 * Looks up twenty-five views of the photo-pick screen by resource id and stores each in a field of
 * a PhotoPickActivity, then clears the same fields in the same order when unbound. The held target
 * reference is the only state: it is set by the constructor and nulled by unbind, so construction
 * must come first and unbind may run only once.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Typed on T so one binding serves PhotoPickActivity or any subclass, writing straight into its
 * view fields, which therefore cannot be private.
 */
public class PhotoPickActivity_ViewBinding<T extends PhotoPickActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  /**
   * Each lookup returns the view cast to the requested class or fails, so a layout missing any of
   * these ids stops construction partway, leaving earlier fields set; the quoted field name is
   * what the Finder reports in that error.
   */
  public PhotoPickActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ivGuide = finder.findRequiredViewAsType(source, R.id.iv_guide, "field 'ivGuide'", ImageView.class);
    target.rlvPhotoPick = finder.findRequiredViewAsType(source, R.id.rlv_photo_pick, "field 'rlvPhotoPick'", RecyclerView.class);
    target.flyVideo = finder.findRequiredViewAsType(source, R.id.fly_video, "field 'flyVideo'", FrameLayout.class);
    target.rlvPhotoPickBottom = finder.findRequiredViewAsType(source, R.id.rlv_photo_pick_bottom, "field 'rlvPhotoPickBottom'", RecyclerView.class);
    target.ivPipLb = finder.findRequiredViewAsType(source, R.id.iv_pip_lb, "field 'ivPipLb'", ImageView.class);
    target.ivPipRb = finder.findRequiredViewAsType(source, R.id.iv_pip_rb, "field 'ivPipRb'", ImageView.class);
    target.ivPipLt = finder.findRequiredViewAsType(source, R.id.iv_pip_lt, "field 'ivPipLt'", ImageView.class);
    target.ivPipRt = finder.findRequiredViewAsType(source, R.id.iv_pip_rt, "field 'ivPipRt'", ImageView.class);
    target.ivPipCenter = finder.findRequiredViewAsType(source, R.id.iv_pip_center, "field 'ivPipCenter'", ImageView.class);
    target.ivPipFull = finder.findRequiredViewAsType(source, R.id.iv_pip_full, "field 'ivPipFull'", ImageView.class);
    target.tvHasChooseText = finder.findRequiredViewAsType(source, R.id.tv_has_choose_text, "field 'tvHasChooseText'", TextView.class);
    target.ivChoosePhoto = finder.findRequiredViewAsType(source, R.id.iv_choose_photo, "field 'ivChoosePhoto'", ImageView.class);
    target.ivDeleteChoosed = finder.findRequiredViewAsType(source, R.id.iv_delete_choosed, "field 'ivDeleteChoosed'", ImageView.class);
    target.llChoosePipType = finder.findRequiredViewAsType(source, R.id.ll_choose_pip_type, "field 'llChoosePipType'", LinearLayout.class);
    target.rlvAlbums = finder.findRequiredViewAsType(source, R.id.rlv_albums, "field 'rlvAlbums'", RecyclerView.class);
    target.llPop = finder.findRequiredViewAsType(source, R.id.ll_pop, "field 'llPop'", LinearLayout.class);
    // Field names and ids differ here and on the next line: rbtnAll takes the rbtn_loc_video
    // button and rbtnTime the rbtn_cloud_video button.
    target.rbtnAll = finder.findRequiredViewAsType(source, R.id.rbtn_loc_video, "field 'rbtnAll'", RadioButton.class);
    target.rbtnTime = finder.findRequiredViewAsType(source, R.id.rbtn_cloud_video, "field 'rbtnTime'", RadioButton.class);
    target.rgVideo = finder.findRequiredViewAsType(source, R.id.rg_video, "field 'rgVideo'", RadioGroup.class);
    target.rlTitle = finder.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.rlMain = finder.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
    target.rlBottom = finder.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivMenu = finder.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    target.tvTopRight = finder.findRequiredViewAsType(source, R.id.tv_right, "field 'tvTopRight'", TextView.class);
  }

  @Override
  public void unbind() {
    // Read into a local so the null check and every write act on one reference, even though
    // this.target is cleared at the end.
    T target = this.target;
    // A second call, after the first has nulled the target, ends here with an
    // IllegalStateException instead of a NullPointerException on the field writes.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping each view reference keeps those views from staying reachable through the activity's
    // fields after the layout is gone.
    target.ivGuide = null;
    target.rlvPhotoPick = null;
    target.flyVideo = null;
    target.rlvPhotoPickBottom = null;
    target.ivPipLb = null;
    target.ivPipRb = null;
    target.ivPipLt = null;
    target.ivPipRt = null;
    target.ivPipCenter = null;
    target.ivPipFull = null;
    target.tvHasChooseText = null;
    target.ivChoosePhoto = null;
    target.ivDeleteChoosed = null;
    target.llChoosePipType = null;
    target.rlvAlbums = null;
    target.llPop = null;
    target.rbtnAll = null;
    target.rbtnTime = null;
    target.rgVideo = null;
    target.rlTitle = null;
    target.rlMain = null;
    target.rlBottom = null;
    target.tvTitle = null;
    target.ivMenu = null;
    target.tvTopRight = null;

    // Cleared after the fields so the check above rejects any later call and this binding no
    // longer holds the activity.
    this.target = null;
  }
}
