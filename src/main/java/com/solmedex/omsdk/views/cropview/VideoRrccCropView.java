/*
 * Turns the crop strip into a video version. It inflates the video_rrcc_crop_view layout, styles
 * both thumbs and hides the rules. A background bitmap is scaled to the slider's size and drawn
 * under the children. A single tap on the delete popup removes a range with no confirmation.
 * dispatchDraw calls onDraw before the children, so the bitmap and range rectangles sit beneath
 * the slider and play bar. The scaled bitmap is cached and rebuilt only after setBackGround clears
 * it.
 */
package com.solmedex.omsdk.views.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.utils.LogUtil;

import io.apptik.widget.MultiSlider;
import io.apptik.widget.mslider.R;

import java.util.ArrayList;

public class VideoRrccCropView extends RrccCropView {

  private Bitmap backgroundBitmap;

  public VideoRrccCropView(@NonNull Context context) {
    this(context, null);
  }

  public VideoRrccCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, R.attr.multiSliderStyle);
  }

  public VideoRrccCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr,0);
  }

  public VideoRrccCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Called from the base constructor. cropRanges is created here, so getRemain and drawing never
   * see null. The layout is inflated with no parent, so addView gives it FrameLayout's default
   * match-parent params. The left thumb's range drawable is fully transparent and the right
   * thumb's is a translucent colour at alpha 200.
   */
  @Override
  protected void initView(Context context) {
    linesVisible = false;
    this.context = context;
    cropRanges = new ArrayList<>();


    rangePaint = new Paint();
    rangePaint.setColor(Color.GRAY);
    rangePaint.setAlpha(200);
    rangePaint.setStyle(Paint.Style.FILL);

    linePaint = new Paint();
    linePaint.setColor(Color.rgb(169,169,169));

    View view = LayoutInflater.from(context).inflate(com.solmedex.omsdk.R.layout.video_rrcc_crop_view, null);

    bottomTimeLayout = (FrameLayout)view.findViewById(com.solmedex.omsdk.R.id.fl_bottom_time);
    leftTimeText = (TextView) view.findViewById(com.solmedex.omsdk.R.id.tv_left);
    rightTimeText = (TextView) view.findViewById(com.solmedex.omsdk.R.id.tv_right);
    slider = (MultiSlider) view.findViewById(com.solmedex.omsdk.R.id.multiSlider);
    playSeekBar = (SeekBar) view.findViewById(com.solmedex.omsdk.R.id.seekbar_play);
    leftThumb = slider.getThumb(0);
    rightThumb = slider.getThumb(1);

    ColorDrawable ld = new ColorDrawable(0);
    Drawable drawableLeft = ContextCompat.getDrawable(context,com.solmedex.omsdk.R.mipmap.om_multisliderthumb_01);
    Drawable dld = new ColorDrawable(Color.parseColor("#2d6833"));
    dld.setAlpha(200);
    Drawable drawableRight = ContextCompat.getDrawable(context,com.solmedex.omsdk.R.mipmap.om_multisliderthumb_01);
    drawableLeft.setAlpha(192);
    drawableRight.setAlpha(192);

    leftThumb.setThumb(drawableLeft);
    leftThumb.setRange(ld);
    rightThumb.setThumb(drawableRight);
    rightThumb.setRange(dld);

    slider.setOnThumbValueChangeListener(this);
    slider.setOnTrackingChangeListener(this);
    Log.v("rrcc_crop_view", "view total width:" + getMeasuredWidth() + "   height:" + getMeasuredHeight());


    addView(view);
    Log.v("rrcc_crop_view", "view total width:" + getMeasuredWidth() + "   height:" + getMeasuredHeight());

  }

  /**
   * Logs play bar changes and reports the end of a drag as onPlayStopTracking.
   */
  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      LogUtil.d("rrcc_crop_view onProgressChanged value:" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      LogUtil.d("rrcc_crop_view onStartTrackingTouch value:" + seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      LogUtil.d("rrcc_crop_view onStopTrackingTouch value:" + seekBar.getProgress());
      if (listener != null) {
        listener.onPlayStopTracking(seekBar.getProgress());
      }
    }

  };

  /**
   * Recycles only the cached scaled copy, never the caller's bitmap, and nulls it so the next
   * onDraw rescales at the slider's current size.
   */
  public void setBackGround(Bitmap bitmap) {
    LogUtil.d("rrcc_crop_view setBackGround:" + bitmap);
    if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
      scaledBitmap.recycle();
    }
    scaledBitmap = null;
    backgroundBitmap = bitmap;
    invalidate();
  }

  /**
   * Duration minus the time length of every range, floored at 0. Example: 60000 with ranges of
   * 10000 and 5000 leaves 45000.
   */
  public int getRemain() {
    int value = duration;
    for (CropRange range : cropRanges) {
      value -= (range.end - range.start);
    }
    return value < 0 ? 0 : value;
  }

  /**
   * Deletes at once on tap, notifying the listener first, and places the popup 88 px higher than
   * the strip's height instead of 58.
   */
  @Override
  protected void showDeletePopup() {
    View contentView = LayoutInflater.from(context).inflate(com.solmedex.omsdk.R.layout.popup_ab_cancel, null);
    if (deletePopup == null) {
      deletePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      deletePopup.setFocusable(true);
      deletePopup.setOutsideTouchable(true);
      deletePopup.setBackgroundDrawable(new BitmapDrawable());
    }

    int x = 0;
    int y = 0;
    y = - (height + 88);
    x = selectedRange != null ? selectedRange.center() - 68 : 0;


    contentView.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRangeDeleted(selectedRange);
        }
        if (selectedRange != null) {
          cropRanges.remove(selectedRange);
          postInvalidate();
        }
        deletePopup.dismiss();
      }
    });
    deletePopup.showAsDropDown(this, x, y);
  }

  /**
   * A ViewGroup normally skips onDraw when it has no background. Calling it here first paints the
   * bitmap and ranges under the child views.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    onDraw(canvas);
    super.dispatchDraw(canvas);

  }

  /**
   * Slider-sized copy of backgroundBitmap, built lazily in onDraw and cleared by setBackGround.
   */
  private Bitmap scaledBitmap;
  /**
   * Does not call the base onDraw and draws the bitmap, rules and ranges itself. The local width
   * and height in the scaling block are the bitmap's; the rules use the view field. Example: a
   * 1600x90 bitmap on an 800x60 slider scales by 0.5 and about 0.667 to 800x60.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    LogUtil.e("rrcc_crop_view ondraw video rrcc");
    if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
      if (scaledBitmap == null || scaledBitmap.isRecycled()) {
        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        int widthS = slider.getWidth();
        int heightS = slider.getHeight();
        float scaleWidth = Float.valueOf(widthS) / Float.valueOf(width);
        float scaleHeight = Float.valueOf(heightS) / Float.valueOf(height);
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        scaledBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, width, height, matrix, true);
      }
      LogUtil.e("rrcc_crop_view ondraw video rrcc mBgDrawBitmap:" + scaledBitmap);
      canvas.drawBitmap(scaledBitmap, slider.getLeft(), slider.getTop(), new Paint());
    }
    float left = 0;
    float top = slider.getTop();
    float bottom = slider.getBottom();
    if (linesVisible) {
      canvas.drawLine(left, top, width, top, linePaint);
      canvas.drawLine(left, bottom, width, bottom, linePaint);
    }


    if (cropRanges != null) {
      for(CropRange range : cropRanges) {
        super.drawRange(canvas, range);
      }
    }

  }
}
