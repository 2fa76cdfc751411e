/*
 * A MovableView whose edit mode only switches the icon and border flags, and which declines every
 * ACTION_MOVE touch. Other touch actions still reach MovableView's handling.
 */
package com.solmedex.yytext.movable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StaticMovableView extends MovableView {


    public StaticMovableView(Context context) {
        this(context, null);
    }

    public StaticMovableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaticMovableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEditAble(boolean editAble) {
        this.showIcons = editAble;
        this.showBorder = editAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false for moves leaves them unconsumed, so this view never drags or zooms a
        // movable.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
