/*
 * Delete icon handler: lifting the touch removes the view's current movable, while down and move
 * do nothing.
 */
package com.solmedex.omsdk.modules.videomovie.sticker.widget;

import android.view.MotionEvent;

import com.solmedex.yytext.movable.MovableIconEvent;
import com.solmedex.yytext.movable.MovableView;

public class DeleteIconEvent implements MovableIconEvent {
    @Override
    public void onActionDown(MovableView view, MotionEvent event) {

    }

    @Override
    public void onActionMove(MovableView view, MotionEvent event) {

    }

    @Override
    public void onActionUp(MovableView view, MotionEvent event) {
        view.removeCurrentMovable();
    }
}
