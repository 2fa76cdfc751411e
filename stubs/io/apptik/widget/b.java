/*
 * Stand-in for the MultiSlider library's scrolling timeline track (io.apptik.widget.b), which no
 * registry serves. Shrunk names are kept as the callers use them. The frame strip scrolls under a
 * fixed centre pointer; the time under the pointer is d(). Ranges (b_2: id, start l(), end m(), in
 * ms) are drawn over the strip; a selected editable range can be dragged by its start or end edge.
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

public class b extends Drawable {
    private static final int TAP_TOLERANCE_MS = 300;

    /** Hears every committed change of a range. */
    public interface a {
        void a();
    }

    public class b_2 {
        final String id;
        int start, end, cursor;
        boolean selected, editable = true;
        int grab, lastGrab;
        Object data;

        b_2(String id, int start, int end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        public String n() { return id; }

        public int l() { return start; }

        public int m() { return end; }

        public boolean j() { return selected; }

        public void b(boolean selected) { this.selected = selected; invalidateSelf(); }

        /** Attaches the caller's data (an effect's meta) to the range. */
        public void a(Object data) { this.data = data; }

        /** false: the edges can no longer be dragged. */
        public void a(boolean editable) { this.editable = editable; }

        /** Touch at value: grabs the start or end edge when it is within reach. */
        public void a(int value) {
            grab = 0;
            if (!editable || !selected) return;
            if (Math.abs(value - start) <= TAP_TOLERANCE_MS) grab = 1;
            else if (Math.abs(value - end) <= TAP_TOLERANCE_MS) grab = 2;
        }

        public boolean d() { return grab == 1; }

        public boolean i() { return grab == 2; }

        public void b(int value) { e(value); }

        public void c(int value) { d(value); }

        /** Moves the start edge, never past the end. */
        public void e(int value) { start = Math.max(0, Math.min(value, end)); invalidateSelf(); }

        /** Moves the end edge, never before the start. */
        public void d(int value) { end = Math.min(total(), Math.max(value, start)); invalidateSelf(); }

        /** Ends an edge drag; g() / h() then tell which edge it was. */
        public void e() { lastGrab = grab; grab = 0; }

        public int g() { return lastGrab == 1 ? 1 : 0; }

        public int h() { return lastGrab == 2 ? 1 : 0; }

        public void f() { lastGrab = 0; }

        /** The play position; a selected range stretches its end as playback moves past it. */
        public void g(int position) { cursor = position; if (selected && position > end) d(position); }

        public void h(int end) { this.end = end; }

        /** Keeps the range inside the timeline after h(). */
        public void k() { end = Math.max(start, Math.min(end, total())); invalidateSelf(); }

        /** Commits the change to the listener. */
        public void b() { if (listener != null) listener.a(); }

        /** Makes this the only selected range. */
        public void c() { b.this.a(); selected = true; invalidateSelf(); }
    }

    private final Bitmap strip, pointer;
    private final List<b_2> params = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long totalDuration = 1;
    private int step = 1;
    private Bitmap handle, handleBackup;
    private a listener;
    private float scrollX;
    private String label = "";
    private boolean fullHeight, handlesVisible = true;

    public b(Resources res, Bitmap strip, Bitmap transparent, Bitmap pointer) {
        this.strip = strip;
        this.pointer = pointer;
        paint.setTextSize(24);
    }

    private int total() { return (int) totalDuration; }

    public void a(long totalDuration) { this.totalDuration = Math.max(1, totalDuration); invalidateSelf(); }

    /** Number of clips: a divider is drawn between them. */
    public void a(int step) { this.step = Math.max(1, step); invalidateSelf(); }

    public void a(Bitmap handle, Bitmap handleBackup) { this.handle = handle; this.handleBackup = handleBackup; }

    public void a(a listener) { this.listener = listener; }

    /** Voice-over look: ranges cover the whole strip height. */
    public void a(boolean fullHeight) { this.fullHeight = fullHeight; invalidateSelf(); }

    public void b(boolean handlesVisible) { this.handlesVisible = handlesVisible; invalidateSelf(); }

    /** Clears the selection. */
    public void a() { for (b_2 p : params) p.selected = false; invalidateSelf(); }

    public int b() { return TAP_TOLERANCE_MS; }

    /** Width in pixels of the whole strip, the distance one full duration scrolls. */
    public int c() { return Math.max(1, getBounds().width()); }

    /** Time under the pointer. */
    public int d() { return (int) Math.max(0, Math.min(totalDuration, scrollX * totalDuration / c())); }

    public void a(int dx, int dy) { scrollX = Math.max(0, Math.min(c(), scrollX + dx)); invalidateSelf(); }

    public void b(long position) { scrollX = (float) position * c() / totalDuration; invalidateSelf(); }

    public void c(String label) { this.label = label; invalidateSelf(); }

    public b_2 a(String id, int start, int end) {
        b_2 p = new b_2(id, start, end);
        params.add(p);
        invalidateSelf();
        return p;
    }

    public void a(String id) { a(b(id)); }

    public void a(b_2 param) { params.remove(param); invalidateSelf(); }

    public b_2 b(String id) {
        for (b_2 p : params) if (p.id.equals(id)) return p;
        return null;
    }

    /** The last added range holding value. */
    public b_2 b(int value) { return a(value, false); }

    /** The range holding position, or with edges true also within reach of its edges. */
    public b_2 a(int position, boolean edges) {
        int reach = edges ? TAP_TOLERANCE_MS : 0;
        for (int i = params.size() - 1; i >= 0; i--) {
            b_2 p = params.get(i);
            if (position >= p.start - reach && position <= p.end + reach) return p;
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float w = c(), mid = r.left + r.width() / 2f, x0 = mid - scrollX;
        if (strip != null) canvas.drawBitmap(strip, null, new Rect((int) x0, r.top, (int) (x0 + w), r.bottom), null);
        paint.setColor(Color.WHITE);
        for (int i = 1; i < step; i++) canvas.drawLine(x0 + w * i / step, r.top, x0 + w * i / step, r.bottom, paint);
        for (b_2 p : params) {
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
