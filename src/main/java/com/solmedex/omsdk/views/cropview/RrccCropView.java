/*
 * Provides the base for a media crop strip built on FrameLayout. A two-thumb MultiSlider picks a
 * time window, a SeekBar marks the play position, and a list of CropRange objects marks spans that
 * are drawn as shaded rectangles over the slider. The constructor calls initView before anything
 * else, and subclasses must create the slider, thumbs, play bar, time labels and paints there.
 * dispatchTouchEvent picks a target on ACTION_DOWN: the play bar, the slider or a crop range. MOVE
 * and UP then follow that choice. Slider callbacks reposition the time labels and are relayed to a
 * CropViewListener.
 */
package com.solmedex.omsdk.views.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import io.apptik.widget.MultiSlider;
import io.apptik.widget.mslider.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RrccCropView extends FrameLayout implements MultiSlider.OnThumbValueChangeListener,MultiSlider.OnTrackingChangeListener{

  /**
   * Its value range is set by setDuration. Its top and bottom edges give the vertical band used
   * for drawing and for hit tests.
   */
  public MultiSlider slider;

  public TextView leftTimeText;
  public TextView rightTimeText;

  protected FrameLayout bottomTimeLayout;

  /**
   * Thumb 0 and thumb 1 of the slider, assigned in initView; every thumb callback that is not
   * leftThumb is treated as the right one.
   */
  protected MultiSlider.Thumb leftThumb, rightThumb;
  protected SeekBar playSeekBar;
  protected CropViewListener listener;



  /**
   * Set on ACTION_DOWN; while true, the following MOVE and UP events go to playSeekBar, otherwise
   * to slider.
   */
  protected boolean progressTouched = false;
  protected boolean multiSliderShown = true, bottomTimeShown = true;

  /**
   * Set in onLayout and stay 0 until the first layout pass; scaleToWidth, setTimeText and the
   * popup offset read them.
   */
  protected int width;
  protected int height;
  protected Paint linePaint;
  protected List<CropRange> cropRanges;

  protected Paint rangePaint;
  /**
   * True when ACTION_DOWN landed on a crop range; it suppresses dragging and makes ACTION_UP open
   * the delete popup.
   */
  protected boolean touchingRange;
  /**
   * Chosen by isTouchOnRange and read later by the delete popup, so it must survive until the
   * popup is tapped.
   */
  protected CropRange selectedRange;

  protected PopupWindow hintPopup, deletePopup;

  /**
   * Denominator of the time-to-pixel ratio in CropRange.scaleToWidth; setDuration is the only
   * setter.
   */
  protected int duration;
  protected Context context;
  protected boolean linesVisible = true;

  /**
   * Runs inside the super constructor, so a subclass's own field initializers have not run yet
   * when it executes.
   */
  protected abstract void initView(Context context);
  public RrccCropView(@NonNull Context context) {
    this(context, null);
  }

  public RrccCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, R.attr.multiSliderStyle);
  }

  public RrccCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr,0);
  }

  public RrccCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void setOnRrccCropViewListener(CropViewListener listener) {
    this.listener = listener;
  }

  /**
   * INVISIBLE keeps the slider's layout slot, so slider.getTop/getBottom stay valid. When hidden,
   * dispatchTouchEvent sends every event to the play bar.
   */
  public void setShownMultiSlider(boolean shown) {
    this.multiSliderShown = shown;
    if (shown) {
      slider.setVisibility(View.VISIBLE);
    } else {
      slider.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * GONE, unlike the slider's INVISIBLE, gives up the layout space.
   */
  public void setShownBottomTime(boolean shown) {
    this.bottomTimeShown = shown;
    if (shown) {
      bottomTimeLayout.setVisibility(View.VISIBLE);
    } else {
      bottomTimeLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onStartTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
    if (listener == null) {
      return;
    }
    if (thumb == leftThumb) {
      listener.onLeftThumbStartTracking(value);
    } else {
      listener.onRightThumbStartTracking(value);
    }
  }

  /**
   * The hint popup is dismissed before the listener check, so it closes even when no listener is
   * set.
   */
  @Override
  public void onStopTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
    hideHintPopup();
    if (listener == null) {
      return;
    }
    if (thumb == leftThumb) {
      listener.onLeftThumbStopTracking(value);
    } else {
      listener.onRightThumbStopTracking(value);
    }
  }

  /**
   * Every value change moves and rewrites that thumb's label, e.g. value 83450 is shown as
   * "01:23".
   */
  @Override
  public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
    Log.v("rrcc_crop_view", "onValueChanged thumbIndex:" + thumbIndex + "  value:" + value);
    setTimeText(thumb, formatMinutesSeconds(value));
    if (listener == null) {
      return;
    }
    if (thumb == leftThumb) {
      listener.onLeftThumbValueChanged(value);
    } else {
      listener.onRightThumbValueChanged(value);
    }
  }


  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    LogUtil.d("rrcc_crop_view onSizeChanged:+++++++++");
  }

  public int getPlayingPosition() {
    return playSeekBar.getProgress();
  }

  /**
   * Sorts the stored list in place by ascending start and returns that same list, not a copy. A
   * null list becomes an empty one first.
   */
  public List<CropRange> getCropRangeListWithSort() {
    if (cropRanges == null) {
      cropRanges = new ArrayList<>();
    }
    Collections.sort(cropRanges, new Comparator() {
      public int compare(Object o1, Object o2) {
        return compareRanges((CropRange) o1, (CropRange) o2);
      }

      public int compareRanges(CropRange e1, CropRange e2) {
        if (e1.start > e2.start) {
          return 1;
        } else {
          return -1;
        }
      }
    });
    return cropRanges;
  }

  public void clearRanges() {
    if (cropRanges == null) {
      return;
    }
    cropRanges.clear();
  }


  /**
   * Keeps the caller's list object itself, so later addRange calls and deletions change the
   * caller's list too.
   */
  public void setRanges(List<CropRange> cropRanges) {
    this.cropRanges = cropRanges;
    postInvalidate();
  }

  /**
   * Returns the first range whose [start, end] contains p, ends inclusive, or null; cropRanges
   * must be non-null here.
   */
  private CropRange findRangeAt(int p) {
    for (CropRange range : cropRanges) {
      if (p >= range.start && p <= range.end) {
        return range;
      }
    }
    return null;
  }

  /**
   * Merges a new time range into the list. First every existing range lying wholly inside it is
   * dropped. Then, if both of its ends fall inside existing ranges, those ranges are replaced by
   * one spanning both. The first range it overlaps is then widened, or left alone if it already
   * covers it. If no range overlaps, the new one is appended. Example: with [10,20] and [30,40],
   * adding [15,35] merges to [10,40], and the loop then sees [15,35] inside it and adds nothing.
   */
  public void addRange(CropRange range) {
    if (cropRanges == null) {
      cropRanges = new ArrayList<>();
    }
    List<CropRange> outs = new ArrayList<>();
    for (CropRange it : cropRanges) {
      if(!(it.start >= range.start && it.end <= range.end)) {
        outs.add(it);
      }
    }
    cropRanges.clear();
    cropRanges.addAll(outs);

    CropRange start = findRangeAt(range.start);
    CropRange end = findRangeAt(range.end);
    // When both ends fall in the same range, that range is removed and replaced by an equal copy.
    if (start != null && end != null) {
      CropRange n = new CropRange(start.start, end.end);
      cropRanges.remove(start);
      cropRanges.remove(end);
      cropRanges.add(n);
    }

    for(CropRange it : cropRanges) {
      if (range.start >= it.start && range.start <= it.end && range.end > it.end) {
        // left and right are reset to time values before scaleToWidth, because that method
        // converts them in place and would otherwise scale pixels a second time.
        it.right = range.end;
        it.end = range.end;
        it.left = it.start;
        it.scaleToWidth();
        postInvalidate();
        return;
      } else if (range.end >= it.start && range.end <= it.end && range.start < it.start) {
        it.left = range.start;
        it.start = range.start;
        it.right = it.end;
        it.scaleToWidth();
        postInvalidate();
        return;
      } else if (range.start >= it.start && range.end <= it.end) {
        postInvalidate();
        return;
      }
    }

    cropRanges.add(range);
    postInvalidate();
  }

  public int getDuration() {
    return duration;
  }

  /**
   * Puts the play head at the midpoint, e.g. 60000 gives 30000, and gives the slider the same
   * maximum. CropRange pixel positions use this value, so it should be set before ranges are
   * built.
   */
  public void setDuration(int duration) {
    this.duration = duration;
    playSeekBar.setMax(duration);
    playSeekBar.setProgress(duration / 2);
    slider.setMax(duration, true, true);
  }



  /**
   * Maps progress to an x inside the padded track, multiplying before dividing to keep integer
   * precision. Example: width 500, padding 20 on each side, progress 30 of 60 gives 20 + 460 * 30
   * / 60 = 250. A max of 0 divides by zero.
   */
  private int progressToX(SeekBar seekBar) {
    return seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * seekBar.getProgress() / seekBar.getMax();
  }

  /**
   * Same mapping as progressToX, applied to a slider thumb's value.
   */
  private int thumbToX(MultiSlider.Thumb thumb) {
    return slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * thumb.getValue()  / slider.getMax();
  }

  //返回滑块图片的宽度
  private int thumbWidth(MultiSlider.Thumb thumb) {
    Drawable draw = thumb.getThumb();
    return draw.getBounds().right - draw.getBounds().left;
  }

  /**
   * width and height are captured here rather than in onSizeChanged. Every layout pass refreshes
   * them.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    width = right - left;
    height = bottom - top;
    String msg = "onLayout left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom + " mWidth:" + width + " mHeigth:" + height;
    Log.v("rrcc_crop_view",msg);
  }

  /**
   * Draws the optional rules along the slider's top and bottom across the full width, then each
   * crop range in list order.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Log.v("rrcc_crop_view", "on draw()======");
    float left = 0;
    float top = slider.getTop();
    float bottom = slider.getBottom();
    if (linesVisible) {
      canvas.drawLine(left, top, width, top, linePaint);
      canvas.drawLine(left, bottom, width, bottom, linePaint);
    }

    if (cropRanges != null) {
      for(CropRange range : cropRanges) {
        drawRange(canvas, range);
      }
    }
  }

  /**
   * left and right are already pixel positions from scaleToWidth; the vertical extent always
   * matches the slider.
   */
  protected void drawRange(Canvas canvas, CropRange range) {
    float left = range.left;
    float right = range.right;
    float top = slider.getTop();
    float bottom = slider.getBottom();
    Log.v("rrcc_crop_view", "draw range (left,top,right,bottom):(" + left + "," + top + "," + right + "," + bottom + ")");
    canvas.drawRect(left, top, right, bottom, rangePaint);
  }

  /**
   * Only logs the spec sizes; the measured size is whatever FrameLayout's own measure produced.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int specWidthSize = resolveWidth(widthMeasureSpec);
    int specHeightSize = resolveHeight(heightMeasureSpec);
    int newHeight = specHeightSize / 4 * 3;
    String msg = "onMeasure widthMeasureSpec:" + specWidthSize + "  heightMeasureSpec:" + specHeightSize + "  newHeight:" + newHeight;
    Log.v("rrcc_crop_view", msg);
  }

  private int resolveWidth(int widthMeasureSpec) {
    int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
    int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
    Log.i("这个控件的宽度----------", "specMode=" + specModeWidth + " specSize=" + specSizeWidth);
    return specSizeWidth;
  }

  public void setPlayingProgress(int value) {
    playSeekBar.setProgress(value);
  }

  public void setProgress(int left, int right) {
    this.setLeftProgress(left);
    this.setRightProgress(right);
  }

    public int[] getProgress(){
        return new int[]{leftThumb.getValue(),rightThumb.getValue()};
    }
    /**
     * Length in value units between the two thumbs; it is negative if the left thumb holds the
     * larger value.
     */
    public int getSelectRange(){
        return rightThumb.getValue()-leftThumb.getValue();
    }
  public void setLeftProgress(int value) {
    leftThumb.setValue(value);
  }

  public void setRightProgress(int value) {
    rightThumb.setValue(value);
  }

  private int resolveHeight(int heightMeasureSpec) {
    int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
    int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
    Log.i("这个控件的高度----------", "specMode:" + specModeHeight + " specSize:" + specSizeHeight);
    return specSizeHeight;
  }

  /**
   * Checks only the horizontal distance to the play head: a band of two thumb widths on each side.
   * Example: a 30 px thumb at x=250 accepts 190 through 310. The vertical position is ignored.
   */
  private boolean isTouchOnProgress(MotionEvent event) {
    int touchDis = playSeekBar.getThumb().getIntrinsicWidth() * 2  ;
    int[] range = new int[2];
    range[0] = progressToX(playSeekBar) - touchDis;
    range[1] = progressToX(playSeekBar) + touchDis;
    float touchX = event.getX();
    if (touchX >= range[0] && touchX <= range[1]) {
      return true;
    }
    return false;
  }

  /**
   * Here x holds the event's vertical coordinate and y its horizontal one. A touch in the slider
   * band within one thumb width of either slider thumb is left to the slider. Otherwise the first
   * range whose pixel span contains it is selected. Bounds are exclusive, and selectedRange is
   * cleared on every false result.
   */
  private boolean isTouchOnRange(MotionEvent e) {
    float x = e.getY();
    float y = e.getX();
    float top = slider.getTop();
    float bottom = slider.getBottom();
    int width = thumbWidth(leftThumb);
    int[] leftRange = new int[2], rightRange = new int[2];
    leftRange[0] = thumbToX(leftThumb) - width;
    leftRange[1] = thumbToX(leftThumb) + width;
    rightRange[0] = thumbToX(rightThumb) - width;
    rightRange[1] = thumbToX(rightThumb) + width;


    if (x > top && x < bottom && cropRanges != null) {
      for(CropRange range : cropRanges) {
        if (y > leftRange[0] && y < leftRange[1] ) {
          selectedRange = null;
          return false;
        } else if (y > rightRange[0] && y < rightRange[1]) {
          selectedRange = null;
          return false;
        }else if (y > range.left && y < range.right) {
          selectedRange = range;
          return true;
        }
      }
    }
    selectedRange = null;
    return false;
  }

  /**
   * Consumes every event and forwards it by hand, so children see only what is routed here. x is
   * the vertical coordinate. Only DOWN, MOVE and UP are forwarded; other actions are consumed with
   * nothing passed on.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    float x = e.getY();
    float top = slider.getTop();
    float bottom = slider.getBottom();

    if (!multiSliderShown) {
      playSeekBar.dispatchTouchEvent(e);
      return true;
    }

    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        progressTouched = isTouchOnProgress(e);
        Log.v("rrcc_crop_view", " are you click progress? " + progressTouched);
        if (progressTouched) {
          touchingRange = false;
          if (listener != null) {
            listener.onPlayStartTracking(playSeekBar.getProgress());
          }
          playSeekBar.dispatchTouchEvent(e);
        } else {
          // A touch inside the slider band either selects a crop range or goes to the slider. A
          // touch above or below it drives the play bar.
          if (x > top && x < bottom) {
            touchingRange = isTouchOnRange(e);
            Log.v("rrcc_crop_view", " are you click range? " + touchingRange);
            if (!touchingRange) {
              slider.dispatchTouchEvent(e);
            }
            progressTouched = false;
          } else {
            progressTouched = true;
            touchingRange = false;
            playSeekBar.dispatchTouchEvent(e);
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchingRange) {
          // 选中已裁剪区域时不拖动
        } else {
          if (progressTouched) {
            playSeekBar.dispatchTouchEvent(e);
          }else {
            slider.dispatchTouchEvent(e);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // Releasing on a selected range opens the delete popup instead of forwarding the UP event.
        if (touchingRange) {
          showDeletePopup();
        } else {
          if (progressTouched) {
            playSeekBar.dispatchTouchEvent(e);
            if (listener != null) {
              listener.onPlayStopTracking(playSeekBar.getProgress());
            }
          }else{
            slider.dispatchTouchEvent(e);
          }
        }
        break;

    }
    return true;
  }

  /**
   * The popup window is built on first use and reused afterwards. showAsDropDown anchors at this
   * view's bottom-left, so a y of -(height + 58) lifts it above the strip. x puts the popup 68 px
   * left of the range's pixel centre. A confirm in the dialog notifies the listener and then
   * removes the range.
   */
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
    y = - (height + 58);
    x = selectedRange != null ? selectedRange.center() - 68 : 0;


    contentView.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        TipsDialog dialog = new TipsDialog(context, "温馨提示", "确定要删除吗？", new TipsDialog.TipsDialogListener() {
          @Override
          public void onConfirm() {
            if (listener != null) {
              listener.onRangeDeleted(selectedRange);
            }
            if (selectedRange != null) {
              cropRanges.remove(selectedRange);
              postInvalidate();
            }
          }

          @Override
          public void onCancel() {

          }
        });
        dialog.show();
        deletePopup.dismiss();

      }
    });
    deletePopup.showAsDropDown(this, x, y);
  }

  /**
   * Null-safe; it dismisses only a popup that is currently showing.
   */
  private void hideHintPopup() {
    if (hintPopup != null && hintPopup.isShowing()) {
      hintPopup.dismiss();
    }
  }

  /**
   * Positions a label by giving it a left padding 20 dp before the thumb's x, clamped to at least
   * 0. The upper clamp of width - 45 dp applies only once layout has set width. Example: thumb at
   * x=30 with 20 dp = 60 px gives -30, clamped to 0.
   */
  private void setTimeText(MultiSlider.Thumb thumb, String text) {
    int x = thumbToX(thumb) - ScreenUtils.dpToPx(context, 20.0F);
    if (x < 0) {
      x = 0;
    }
    int maxWidth = width - ScreenUtils.dpToPx(context, 45.0F);
    if ((width > 0) && (x > maxWidth)) {
      x = maxWidth;
    }
    if (thumb == leftThumb) {
      leftTimeText.setText(text);
      leftTimeText.setPadding(x, 0, 0, 0);
    } else {
      rightTimeText.setText(text);
      rightTimeText.setPadding(x, 0, 0, 0);
    }
  }

  /**
   * Prepares a MediaPlayer synchronously to read the length in milliseconds. Exceptions are
   * printed and the duration is still read, and the player is always released.
   */
  public static long getVideoDuration(String path) {
    MediaPlayer player = new MediaPlayer();
    try {
      player.setDataSource(path);
      player.prepare();
    } catch (IOException e1) {
      e1.printStackTrace();
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    final long duration = player.getDuration();
    player.release();
    return duration;
  }

  /**
   * Drops the trailing ":cc" hundredths field, leaving "mm:ss".
   */
  public static String formatMinutesSeconds(long ms) {
    String d = formatTime(ms);
    return d.substring(0, d.length() - 3);
  }

  /**
   * Builds "mm:ss:cc" where the last field is hundredths. Example: 83450 gives 1 min, 23 s, 450 /
   * 10 = 45, so "01:23:45". Minutes are not capped at 59, and values of 100 or more print with
   * more digits.
   */
  public static String formatTime(long ms) {
    long minutes = ms / 60000;
    long seconds = (ms % 60000) / 1000;
    long milis = (ms - (minutes * 60000) - (seconds * 1000)) / 10;

    String result = "";
    if (minutes < 10) {
      result += "0" + minutes;
    } else {
      result += minutes;
    }

    if (seconds < 10) {
      result += ":" + "0" + seconds;
    } else {
      result += ":" + seconds;
    }

    if (milis < 10) {
      result += ":" + "0" + milis;
    } else {
      result += ":" + milis;
    }

    return result;
  }

  /**
   * Empty hook for subclasses to override.
   */
  public void onReady() {

  }

  /**
   * Inner, non-static class that reads the enclosing view's width and duration. start and end are
   * time values; left and right are pixel x positions.
   */
  public class CropRange {
    public int left;
    public int right;
    public int start;
    public int end;

    /**
     * values[0] is the start and values[1] the end, both in time units; scaling uses the width at
     * construction time.
     */
    public CropRange(int[] values) {
      this.left = values[0];
      this.right = values[1];
      this.start = this.left;
      this.end = this.right;
      scaleToWidth();
    }

    public CropRange(int x, int y) {
      this.left = x;
      this.right = y;
      this.start = this.left;
      this.end = this.right;
      scaleToWidth();
    }

    // 把 left/right 从时间换算成控件上的像素位置
    public void scaleToWidth() {
      LogUtil.d("rrcc_crop_view start caculate range.");
      // Example: width 1000 and duration 60000 give a ratio of about 0.0167, so a start of 15000
      // maps to left 250. A duration of 0 makes the ratio infinite or NaN.
      float ratio = Float.valueOf(width) / Float.valueOf(duration);
      LogUtil.d("rrcc_crop_view  caculate ratio is:" + ratio);
      this.left = (int)(this.left * ratio);
      this.right = (int)(ratio * this.right);
      LogUtil.d("rrcc_crop_view  after caculate left:" + this.left + " right:" + this.right);
    }

    /**
     * Length in time units; pixel bounds are not used.
     */
    public int length() {
      return this.end - this.start;
    }


    /**
     * Pixel midpoint of the drawn rectangle, used to place the delete popup.
     */
    public int center() {
      return (this.right - this.left) / 2 + this.left;
    }


  }

  /**
   * Callbacks for thumb drags, play bar drags and range deletion. Values are in slider or play bar
   * units.
   */
  public interface CropViewListener {
    void onRangeDeleted(CropRange range);
    void onLeftThumbStartTracking(int value);
    void onLeftThumbStopTracking(int value);
    void onLeftThumbValueChanged(int value);
    void onPlayStartTracking(int value);
    void onPlayStopTracking(int value);
    void onRightThumbStartTracking(int value);
    void onRightThumbStopTracking(int value);
    void onRightThumbValueChanged(int value);
  }
}
