/*
 * Callback contract for the touch stages on a MovableView icon, passing the view and its
 * MotionEvent.
 */
package com.solmedex.yytext.movable;

import android.view.MotionEvent;

public interface MovableIconEvent {

    void onActionDown(MovableView movableView, MotionEvent event);

    void onActionMove(MovableView movableView, MotionEvent event);

    void onActionUp(MovableView movableView, MotionEvent event);

}
