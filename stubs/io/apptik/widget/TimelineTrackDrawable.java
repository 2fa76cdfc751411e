/*
 * Stand-in for the MultiSlider library's scrolling timeline track (io.apptik.widget), which no
 * registry serves. The frame strip scrolls under a fixed centre pointer; the time under the pointer
 * is getPointerTime(). Ranges (Range: id, getStart(), getEnd(), in ms) are drawn over the strip; a
 * selected editable range can be dragged by its start or end edge.
 */
package io.apptik.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class TimelineTrackDrawable extends Drawable {
    private static final int TAP_TOLERANCE_MS = 300;

    /** Hears every committed change of a range. */
    public interface OnRangeChangeListener {
        void onRangeChanged();
    }

    public class Range {
        final String id;
        int start, end, cursor;
        boolean selected, editable = true;
        int grab, lastGrab;
        Object data;

        Range(String id, int start, int end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        public String getId() { return id; }

        public int getStart() { return start; }

        public int getEnd() { return end; }

        public boolean isSelected() { return selected; }

        public void setSelected(boolean selected) { this.selected = selected; invalidateSelf(); }

        /** Attaches the caller's data (an effect's meta) to the range. */
        public void setData(Object data) { this.data = data; }

        /** false: the edges can no longer be dragged. */
        public void setEditable(boolean editable) { this.editable = editable; }

        /** Touch at value: grabs the start or end edge when it is within reach. */
        public void grabEdge(int value) {
            grab = 0;
            if (!editable || !selected) return;
            if (Math.abs(value - start) <= TAP_TOLERANCE_MS) grab = 1;
            else if (Math.abs(value - end) <= TAP_TOLERANCE_MS) grab = 2;
        }

        public boolean isStartGrabbed() { return grab == 1; }

        public boolean isEndGrabbed() { return grab == 2; }

        public void dragStart(int value) { moveStart(value); }

        public void dragEnd(int value) { moveEnd(value); }

        /** Moves the start edge, never past the end. */
        public void moveStart(int value) { start = Math.max(0, Math.min(value, end)); invalidateSelf(); }

        /** Moves the end edge, never before the start. */
        public void moveEnd(int value) { end = Math.min(total(), Math.max(value, start)); invalidateSelf(); }

        /** Ends an edge drag; draggedStart() / draggedEnd() then tell which edge it was. */
        public void endDrag() { lastGrab = grab; grab = 0; }

        public int draggedStart() { return lastGrab == 1 ? 1 : 0; }

        public int draggedEnd() { return lastGrab == 2 ? 1 : 0; }

        public void clearDrag() { lastGrab = 0; }

        /** The play position; a selected range stretches its end as playback moves past it. */
        public void setPlayPosition(int position) { cursor = position; if (selected && position > end) moveEnd(position); }

        public void setEnd(int end) { this.end = end; }

        /** Keeps the range inside the timeline after setEnd(). */
        public void clampEnd() { end = Math.max(start, Math.min(end, total())); invalidateSelf(); }

        /** Commits the change to the listener. */
        public void notifyChanged() { if (listener != null) listener.onRangeChanged(); }

        /** Makes this the only selected range. */
        public void selectOnly() { TimelineTrackDrawable.this.clearSelection(); selected = true; invalidateSelf(); }
    }

    private final Bitmap strip, pointer;
    private final List<Range> params = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long totalDuration = 1;
    private int step = 1;
    private Bitmap handle, handleBackup;
    private OnRangeChangeListener listener;
    private float scrollX;
    private String label = "";
    private boolean fullHeight, handlesVisible = true;

    public TimelineTrackDrawable(Resources res, Bitmap strip, Bitmap transparent, Bitmap pointer) {
        this.strip = strip;
        this.pointer = pointer;
        paint.setTextSize(24);
    }

    private int total() { return (int) totalDuration; }

    public void setTotalDuration(long totalDuration) { this.totalDuration = Math.max(1, totalDuration); invalidateSelf(); }

    /** Number of clips: a divider is drawn between them. */
    public void setStep(int step) { this.step = Math.max(1, step); invalidateSelf(); }

    public void setHandleBitmaps(Bitmap handle, Bitmap handleBackup) { this.handle = handle; this.handleBackup = handleBackup; }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) { this.listener = listener; }

    /** Voice-over look: ranges cover the whole strip height. */
    public void setFullHeight(boolean fullHeight) { this.fullHeight = fullHeight; invalidateSelf(); }

    public void setHandlesVisible(boolean handlesVisible) { this.handlesVisible = handlesVisible; invalidateSelf(); }

    /** Clears the selection. */
    public void clearSelection() { for (Range p : params) p.selected = false; invalidateSelf(); }

    public int getTapTolerance() { return TAP_TOLERANCE_MS; }

    /** Width in pixels of the whole strip, the distance one full duration scrolls. */
    public int getStripWidth() { return Math.max(1, getBounds().width()); }

    /** Time under the pointer. */
    public int getPointerTime() { return (int) Math.max(0, Math.min(totalDuration, scrollX * totalDuration / getStripWidth())); }

    public void scrollBy(int dx, int dy) { scrollX = Math.max(0, Math.min(getStripWidth(), scrollX + dx)); invalidateSelf(); }

    public void scrollTo(long position) { scrollX = (float) position * getStripWidth() / totalDuration; invalidateSelf(); }

    public void setLabel(String label) { this.label = label; invalidateSelf(); }

    public Range addRange(String id, int start, int end) {
        Range p = new Range(id, start, end);
        params.add(p);
        invalidateSelf();
        return p;
    }

    public void removeRange(String id) { removeRange(findRange(id)); }

    public void removeRange(Range param) { params.remove(param); invalidateSelf(); }

    public Range findRange(String id) {
        for (Range p : params) if (p.id.equals(id)) return p;
        return null;
    }

    /** The last added range holding value. */
    public Range findRangeAt(int value) { return findRangeAt(value, false); }

    /** The range holding position, or with edges true also within reach of its edges. */
    public Range findRangeAt(int position, boolean edges) {
        int reach = edges ? TAP_TOLERANCE_MS : 0;
        for (int i = params.size() - 1; i >= 0; i--) {
            Range p = params.get(i);
            if (position >= p.start - reach && position <= p.end + reach) return p;
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float w = getStripWidth(), mid = r.left + r.width() / 2f, x0 = mid - scrollX;
        if (strip != null) canvas.drawBitmap(strip, null, new Rect((int) x0, r.top, (int) (x0 + w), r.bottom), null);
        paint.setColor(Color.WHITE);
        for (int i = 1; i < step; i++) canvas.drawLine(x0 + w * i / step, r.top, x0 + w * i / step, r.bottom, paint);
        for (Range p : params) {
            float left = x0 + w * p.start / totalDuration, right = x0 + w * p.end / totalDuration;
            paint.setColor(p.selected ? Color.argb(160, 85, 190, 80) : Color.argb(110, 255, 255, 255));
            canvas.drawRect(left, fullHeight ? r.top : r.top + r.height() / 4f, right, r.bottom, paint);
            Bitmap h = p.selected ? handle : handleBackup;
            if (handlesVisible && p.selected && p.editable && h != null) {
                canvas.drawBitmap(h, left - h.getWidth() / 2f, r.top, null);
                canvas.drawBitmap(h, right - h.getWidth() / 2f, r.top, null);
            }
        }
        if (pointer != null) canvas.drawBitmap(pointer, null, new Rect((int) mid - pointer.getWidth() / 2, r.top, (int) mid + pointer.getWidth() / 2, r.bottom), null);
        paint.setColor(Color.WHITE);
        canvas.drawText(label, mid + 8, r.top + paint.getTextSize(), paint);
    }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
