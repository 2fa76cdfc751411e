/*
 * Touch handler for a scale-and-rotate icon. Moves drive zoomAndRotateCurrentMovable, a lift
 * reports onMovableZoomFinished for the current movable when a listener is set, and a press does
 * nothing.
 */
package com.solmedex.yytext.movable;

import android.view.MotionEvent;

public class ScaleRotateMovableIconEvent implements MovableIconEvent {

	@Override
	public void onActionDown(MovableView movableView, MotionEvent event) {

	}

	@Override
	public void onActionUp(MovableView movableView, MotionEvent event) {
		if (movableView.getOnMovableOperationListener() != null) {
			movableView.getOnMovableOperationListener().onMovableZoomFinished(movableView.getCurrentMovable());
		}
	}

	@Override
	public void onActionMove(MovableView movableView, MotionEvent event) {
		movableView.zoomAndRotateCurrentMovable(event);
	}
}
