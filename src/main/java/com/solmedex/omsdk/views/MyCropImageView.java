/*
 * All crop geometry lives in one RectF in view coordinates; layout, touches and crop-mode changes
 * rewrite it, and each rewrite is followed by zoneChanged, which redraws and notifies the
 * listener. At layout, onSizeChanged either builds a centred zone or parses a saved string. The
 * saved string and the read flag must therefore be set before the view is first laid out. Drawing
 * stacks the image, a dimming overlay with the zone cut out, the frame and optional thirds guides.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solmedex.omsdk.utils.io.SpUtils;

/**
 * An image with a crop zone over it. The zone is moved by dragging inside it and resized by
 * dragging a corner, keeping the ratio of the crop mode. Its rect can be saved under a key in the
 * "cache" preferences and restored from that string. getActualCropRect gives the zone in the pixels
 * of the picture the view shows, shifted by the margins of the picture the view stands over.
 */
public class MyCropImageView extends ImageView {
    public enum CropMode { FREE, SQUARE, RATIO_3_4, RATIO_16_9, RATIO_9_16 }

    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW }

    public interface OnActionDownListener {
        void onActionDown();
    }

    public interface OnZoneChangeListener {
        void onZoneChanged();
    }

    /**
     * The smallest side of the zone in px while resizing, and the width of the square around each
     * corner that starts a resize.
     */
    private static final float MIN_SIZE = 60;

    private final RectF zone = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private CropMode cropMode = CropMode.FREE;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    /**
     * readFromSp makes layout restore the zone from zoneRectStr. touching marks a touch in
     * progress that began on the zone or a corner.
     */
    private boolean overlay = true, readFromSp, touching;
    private String zoneRectStr;
    /**
     * Added to getActualCropRect's result after the mapping into picture pixels.
     */
    private int marginLeft, marginTop;
    /**
     * The corner being dragged: 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. -1
     * means moving or idle.
     */
    private int dragCorner = -1;
    private float lastX, lastY;
    private OnActionDownListener actionDownListener;
    private OnZoneChangeListener zoneChangeListener;

    public MyCropImageView(Context context) {
        this(context, null);
    }

    public MyCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        overlayPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        // Before the first layout the width is 0, and onSizeChanged will then build the zone with
        // the new ratio.
        if (getWidth() > 0) {
            resetZone();
        }
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setIsOverlay(boolean overlay) {
        this.overlay = overlay;
        invalidate();
    }

    public void setIsNeedRedFromSp(boolean readFromSp) {
        this.readFromSp = readFromSp;
    }

    /** A zone saved by saveZoneRect, used at the next layout when setIsNeedRedFromSp(true). */
    public void setZomeRectStr(String rectStr) {
        zoneRectStr = rectStr;
    }

    public void saveZoneRect(String key) {
        // Stored as "left,top,right,bottom" in view pixels, the format onSizeChanged parses;
        // restoring into a view of another size reuses these raw values.
        SpUtils.writeData(getContext(), "cache", key, zone.left + "," + zone.top + "," + zone.right + "," + zone.bottom);
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setOnActionDownEvent(OnActionDownListener listener) {
        actionDownListener = listener;
    }

    public void setOnZoneChangeListener(OnZoneChangeListener listener) {
        zoneChangeListener = listener;
    }

    /**
     * Removes the padding, maps through the inverse image matrix into drawable pixels and clips to
     * the drawable. Example: a 1000-px-wide picture fitted across a 500-px view with no padding
     * maps a zone left of 100 to 200. Without a drawable, or with a matrix that cannot be
     * inverted, the zone stays in view pixels.
     */
    public RectF getActualCropRect() {
        RectF r = new RectF(zone);
        Matrix toImage = new Matrix();
        if (getDrawable() != null && getImageMatrix().invert(toImage)) {
            r.offset(-getPaddingLeft(), -getPaddingTop());
            toImage.mapRect(r);
            // intersect leaves r unchanged when the zone misses the picture entirely.
            r.intersect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        }
        r.offset(marginLeft, marginTop);
        return r;
    }

    /**
     * This is width divided by height, and 0 means free, with no constraint; RATIO_3_4 gives 0.75,
     * a portrait zone.
     */
    private float ratio() {
        switch (cropMode) {
            case SQUARE: return 1f;
            case RATIO_3_4: return 3f / 4f;
            case RATIO_16_9: return 16f / 9f;
            case RATIO_9_16: return 9f / 16f;
            default: return 0;
        }
    }

    /** The largest zone of the mode's ratio in the middle 80% of the view. */
    private void resetZone() {
        // Example: a 1000x800 view in SQUARE mode starts with w=800 and h=640; since
        // 800/640=1.25>1, w becomes 640, giving the zone 180,80,820,720. FREE keeps 800x640.
        float w = getWidth() * 0.8f, h = getHeight() * 0.8f, r = ratio();
        if (r > 0) {
            if (w / h > r) w = h * r; else h = w / r;
        }
        zone.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        zoneChanged();
    }

    private void zoneChanged() {
        invalidate();
        if (zoneChangeListener != null) zoneChangeListener.onZoneChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Anything but exactly four comma-separated parts falls back to the centred zone. A part
        // that is not a number throws NumberFormatException during layout.
        String[] p = readFromSp && !TextUtils.isEmpty(zoneRectStr) ? zoneRectStr.split(",") : null;
        if (p != null && p.length == 4) {
            zone.set(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
            zoneChanged();
        } else {
            resetZone();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (actionDownListener != null) actionDownListener.onActionDown();
                // Corner order matches dragCorner and resizeTo: even indexes are left corners and
                // indexes below 2 are top corners.
                float[] cx = {zone.left, zone.right, zone.left, zone.right}, cy = {zone.top, zone.top, zone.bottom, zone.bottom};
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    // A corner is hit within 30 px of it on both axes; where corners overlap on a
                    // small zone, the later index wins.
                    if (Math.abs(x - cx[i]) < MIN_SIZE / 2 && Math.abs(y - cy[i]) < MIN_SIZE / 2) dragCorner = i;
                }
                touching = dragCorner >= 0 || zone.contains(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // The down listener fires even for a touch outside the zone. Returning false then
                // means no MOVE or UP of that gesture reaches this view.
                return touching;
            case MotionEvent.ACTION_MOVE:
                if (!touching) return false;
                if (dragCorner < 0) {
                    // The shift is clamped so the zone stays inside the view. For example, with
                    // left at 10, a drag of -25 moves it only -10.
                    float dx = Math.max(-zone.left, Math.min(getWidth() - zone.right, x - lastX));
                    float dy = Math.max(-zone.top, Math.min(getHeight() - zone.bottom, y - lastY));
                    zone.offset(dx, dy);
                } else {
                    // Only the finger position is clamped to the view here before the resize.
                    resizeTo(Math.max(0, Math.min(getWidth(), x)), Math.max(0, Math.min(getHeight(), y)));
                }
                lastX = x;
                lastY = y;
                zoneChanged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(e);
    }

    private void resizeTo(float x, float y) {
        // The corner opposite the dragged one stays fixed, and the zone is rebuilt away from it.
        // Because distances are absolute, crossing past the fixed corner does not flip the zone.
        // Sides under MIN_SIZE become 60, and with a ratio the height follows the width:
        // RATIO_16_9 with width 160 gives height 90.
        boolean left = dragCorner % 2 == 0, top = dragCorner < 2;
        float fixedX = left ? zone.right : zone.left, fixedY = top ? zone.bottom : zone.top;
        float w = Math.max(MIN_SIZE, Math.abs(fixedX - x)), h = Math.max(MIN_SIZE, Math.abs(fixedY - y)), r = ratio();
        if (r > 0) h = w / r;
        zone.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay) {
            Path outside = new Path();
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // The zone is added counter-clockwise inside the clockwise outer rect, which cuts a
            // hole under the default winding fill, so only the area outside the zone is dimmed.
            outside.addRect(zone, Path.Direction.CCW);
            canvas.drawPath(outside, overlayPaint);
        }
        canvas.drawRect(zone, framePaint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || (guideShowMode == ShowMode.SHOW_ON_TOUCH && touching)) {
            // Two lines in each direction split the zone into thirds.
            for (int i = 1; i < 3; i++) {
                float gx = zone.left + zone.width() * i / 3, gy = zone.top + zone.height() * i / 3;
                canvas.drawLine(gx, zone.top, gx, zone.bottom, framePaint);
                canvas.drawLine(zone.left, gy, zone.right, gy, framePaint);
            }
        }
    }
}
