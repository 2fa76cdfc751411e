package com.solmedex.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading dialogs' spinner: an indeterminate progress wheel.
 */
public class MDProgressWheel extends ProgressBar {
    public MDProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
