/*
 * Zoom icon handler. Each move zooms and rotates the view's current movable from the touch event,
 * and lifting notifies the operation listener, if one is set, that zooming finished.
 */
package com.solmedex.omsdk.modules.videomovie.sticker.widget;

import android.view.MotionEvent;

import com.solmedex.yytext.movable.MovableIconEvent;
import com.solmedex.yytext.movable.MovableView;

public class ZoomIconEvent implements MovableIconEvent {
    @Override
    public void onActionDown(MovableView view, MotionEvent event) {

    }

    @Override
    public void onActionMove(MovableView view, MotionEvent event) {
        view.zoomAndRotateCurrentMovable(event);
    }

    @Override
    public void onActionUp(MovableView view, MotionEvent event) {
        if (view.getOnMovableOperationListener() != null) {
            view.getOnMovableOperationListener().onMovableZoomFinished(view.getCurrentMovable());
        }
    }
}
