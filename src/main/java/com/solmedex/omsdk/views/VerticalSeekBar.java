package com.solmedex.omsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar with width and height swapped, drawn on a rotated canvas. It maps touch y to progress
 * itself.
 */
public class VerticalSeekBar extends SeekBar {
	int rotation = -90;
	private int lastProgress;

	/**
	 * A no-op default, so the calls in onTouchEvent have a listener before one is set.
	 */
	private OnSeekBarChangeListener progressListener = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When the widget's size has been changed, we reverse the height/width to
	 * make it looks like vertical.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// reverse the height/width input parameter to make the widget be
		// vertical.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base measured with the specs swapped, so the result is swapped back.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	public void setRotation(int degree) {
		rotation = degree;
	}

	/** Rotate the canvas by the configured rotation and draw on screen. */
	@Override
	protected void onDraw(Canvas c) {
		// we need to change canvas direction and position manually
		if (rotation == 90) {
			c.rotate(90);
			c.translate(0, -this.getWidth());
		} else {
			c.rotate(rotation);
			c.translate(-this.getHeight(), 0);
		}

		super.onDraw(c);
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		// Kept here instead of being passed to the base class. Only onTouchEvent and
		// updateProgressFromTouch call it.
		progressListener = onSeekBarChangeListener;
	}
	
	/**
     * Handle touch input for the vertical seek bar.
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("VSB", "onTouchEvent "+isEnabled());
    	if(!isEnabled()) {
        	return false; 
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	progressListener.onStartTrackingTouch(this);
                setPressed(true);
                setSelected(true);
                updateProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only MOVE and CANCEL are passed on to the base class; DOWN and UP are not.
                super.onTouchEvent(event);
                setPressed(true);
                setSelected(true);
                updateProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            	progressListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                updateProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // While enabled, every event is consumed.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
    	super.setProgress(progress);
    	// Runs the swapped size through again so the base class redraws the thumb for the new
    	// progress.
    	onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
    
    /**
     * Updates the progress bar position while the user is dragging.
     *
     * @param event
     */
    private void updateProgressFromTouch(MotionEvent event) {
    	int progress;
    	if(rotation == -90) {
	    	// Example: max 100, height 400, y 100 gives 75 at -90 and 25 otherwise. A touch
	    	// outside the bar gives a value below 0 or above max, which is clamped to that range
	    	// before use.
	    	progress = getMax() - (int) (getMax() * (event.getY()) / getHeight());
    	} else {
    		progress = (int) (getMax() * (event.getY()) / getHeight());
    	}
    	
    	progress = Math.max(0, Math.min(getMax(), progress));
    	Log.i("VSB", "progress:"+progress+" rotation:"+rotation);
    	setProgress(progress);
    	// The listener fires only when the value differs from the last touch.
    	if (progress != lastProgress) {
    		progressListener.onProgressChanged(this, progress, true);
    	}
    	lastProgress = progress;
    	
    	onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
