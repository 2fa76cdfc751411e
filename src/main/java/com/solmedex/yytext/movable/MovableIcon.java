/*
 * Draws a single drawable through the matrix it inherits from Movable and relays down, move and up
 * touches to an optional MovableIconEvent delegate. Its size follows the drawable's intrinsic
 * size. x, y and position are stored for callers, but they are not used by drawing or hit testing
 * here.
 */
package com.solmedex.yytext.movable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A corner handle of the selected movable: a drawable centred on (x, y), hit within its radius,
 * handing touches to its MovableIconEvent. The position code picks the corner (see MovableView).
 */
public class MovableIcon extends Movable implements MovableIconEvent {
    private Drawable drawable;
    private final int position;
    private float x;
    private float y;
    private MovableIconEvent iconEvent;

    public MovableIcon(Drawable drawable, int position) {
        this.position = position;
        // setDrawable is used so the size is derived at once rather than left at zero.
        setDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas, int curProgress) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        // The matrix is applied between save and restore so it does not carry over to later
        // drawing on the same canvas.
        canvas.concat(matrix);
        // Bounds are set on every draw because setDrawable may have changed the size since the
        // last frame.
        drawable.setBounds(0, 0, mWidth, mHeight);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // A null drawable gives a 0 x 0 icon, and a drawable with no intrinsic size reports -1.
        mWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        mHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    public float getIconRadius() {
        // Half the larger side: a 48 x 40 drawable has radius 24.
        return Math.max(mWidth, mHeight) / 2f;
    }

    public int getPosition() {
        return position;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setIconEvent(MovableIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    @Override
    public void onActionDown(MovableView movableView, MotionEvent event) {
        // Without a delegate the touch is ignored; the icon is itself a MovableIconEvent, so
        // callers dispatch to it and it relays.
        if (iconEvent != null) {
            iconEvent.onActionDown(movableView, event);
        }
    }

    @Override
    public void onActionMove(MovableView movableView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(movableView, event);
        }
    }

    @Override
    public void onActionUp(MovableView movableView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(movableView, event);
        }
    }
}
